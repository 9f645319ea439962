/*
 * Drives the reflection bridge against this test class itself. The target is the class name, a
 * member name and a parameter string, and the bridge answers with JSON whose isSuccess flag and
 * res text carry the outcome. The public and private statics below are the members the bridge is
 * asked to call and read.
 */
package com.pridevio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReflectionHelperTest {
    /**
     * The class name given as the target, so every lookup runs on the members declared below.
     */
    private static final String SELF = ReflectionHelperTest.class.getName();
    public static int level = 7;
    public static String nothing = null;
    private static int secret = 9;

    /**
     * Takes one parameter of each kind the bridge converts from text, and joins them with "|" so a
     * single string shows every converted value.
     */
    public static String join(int a, Long b, float c, double d, String e) {
        return a + "|" + b + "|" + c + "|" + d + "|" + e;
    }

    /**
     * Throws, so the test can see how a failing call is reported in res.
     */
    public static void fail() {
        throw new IllegalStateException("boom");
    }

    private static JSONObject answer(String json) throws Exception {
        return new JSONObject(json);
    }

    @Test
    public void executeCallsTheStaticMethodWithConvertedParams() throws Exception {
        // Five values separated by the marker "*#7370#" map in order onto join's int, Long, float,
        // double and String parameters: "1", "2", "1.5", "2.5" and "x" give "1|2|1.5|2.5|x".
        JSONObject ok = answer(ReflectionHelper.Execute(SELF, "join", "1*#7370#2*#7370#1.5*#7370#2.5*#7370#x"));
        assertTrue(ok.getBoolean("isSuccess"));
        assertEquals("1|2|1.5|2.5|x", ok.getString("res"));

        // An empty parameter string calls the method with no arguments, and the exception thrown
        // inside is reported wrapped in an InvocationTargetException.
        JSONObject noParams = answer(ReflectionHelper.Execute(SELF, "fail", ""));
        assertFalse(noParams.getBoolean("isSuccess"));
        assertTrue(noParams.getString("res").contains("InvocationTargetException"));

        // "x" cannot become the int parameter, so conversion fails with a NumberFormatException.
        JSONObject badNumber = answer(ReflectionHelper.Execute(SELF, "join", "x*#7370#2*#7370#1*#7370#2*#7370#y"));
        assertFalse(badNumber.getBoolean("isSuccess"));
        assertTrue(badNumber.getString("res").contains("NumberFormatException"));

        JSONObject unknown = answer(ReflectionHelper.Execute(SELF, "nope", ""));
        assertFalse(unknown.getBoolean("isSuccess"));
        // An unknown name fails, and res lists the class's method names, each followed by ";".
        assertTrue(unknown.getString("res").startsWith("not found method.method name:nope we have:"));
        assertTrue(unknown.getString("res").contains("join;"));
    }

    @Test
    public void readStaticFieldAndMethodNames() throws Exception {
        JSONObject ok = answer(ReflectionHelper.ReadStaticField(SELF, "level", ""));
        assertTrue(ok.getBoolean("isSuccess"));
        assertEquals("7", ok.getString("res"));
        // A private static is read as well as a public one.
        assertEquals("9", answer(ReflectionHelper.ReadStaticField(SELF, "secret", "")).getString("res"));

        JSONObject unknown = answer(ReflectionHelper.ReadStaticField(SELF, "nope", ""));
        assertFalse(unknown.getBoolean("isSuccess"));
        assertTrue(unknown.getString("res").contains("level;"));

        // A field that holds null counts as a failure.
        assertFalse(answer(ReflectionHelper.ReadStaticField(SELF, "nothing", "")).getBoolean("isSuccess"));
        // G lists the method names, each followed by ",".
        assertTrue(ReflectionHelper.G(SELF).contains("join,"));
    }
}
