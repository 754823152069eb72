/*
 * Checks that callMethod finds methods declared in Button's superclass TextView, matches a boxed
 * int to an int parameter, and throws a RuntimeException when no overload accepts the argument.
 */
package xyz.calreren.micode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HookUtilsTest {
    @Test
    public void callMethodTakesTheSuperclassOverloadThatFitsTheArguments() {
        Button button = new Button(RuntimeEnvironment.getApplication());
        HookUtils.callMethod(button, "setText", "label");
        HookUtils.callMethod(button, "setMaxLines", 2);
        assertEquals("label", button.getText().toString());
        assertEquals(2, button.getMaxLines());
        // 1.5 is boxed to a Double, which neither a CharSequence nor an int parameter accepts.
        assertThrows(RuntimeException.class, () -> HookUtils.callMethod(button, "setText", 1.5));
    }
}
