/*
 * Checks under Robolectric that OptionsTab.onCreate leaves a non-zero program and texture with no
 * OpenGLHelper error log, and that Draw then runs on a zero matrix without throwing.
 */
package com.evvelio.unitysdk;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class OptionsTabTest {

    /**
     * Reads a private field by reflection; getInt throws unless the field is an int or a type that
     * widens to int.
     */
    private int field(OptionsTab tab, String name) throws Exception {
        Field field = OptionsTab.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.getInt(tab);
    }

    @Test
    public void buildsProgramAndTextureThenDraws() throws Exception {
        OptionsTab tab = new OptionsTab(90f, 10f, 5f);
        tab.onCreate(RuntimeEnvironment.getApplication());

        assertNotEquals(0, field(tab, "buttonProgram"));
        assertNotEquals(0, field(tab, "buttonTexture"));
        // OpenGLHelper logs under this tag when a shader does not compile or a texture does not
        // decode, so an empty log means both steps worked.
        assertTrue(ShadowLog.getLogsForTag("OpenGLHelper").isEmpty());
        tab.Draw(new float[16]);
    }
}
