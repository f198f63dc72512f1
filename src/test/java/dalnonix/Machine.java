/*
 * Builds and runs the applet in a Frame the way main() does, then waits up to 30 s for the boot
 * banner on screen row 0. Subclasses get a fresh applet per test from the @Before and @After pair,
 * while other tests call start and stop themselves. The helpers press buttons, type keys, read
 * screen rows and cut the PC out of the register dump.
 */
package dalnonix;

import static org.junit.Assert.fail;

import java.awt.Button;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;

// The applet as main() builds it, and the ways a person works it
public abstract class Machine {

    protected dalnonix_2 applet;

    @Before
    public void startApplet()
    {
        applet = start();
    }

    @After
    public void stopApplet()
    {
        stop(applet);
    }

    static dalnonix_2 start()
    {
        dalnonix_2 applet = new dalnonix_2();
        applet.isStandalone = true;
        Frame frame = new Frame();
        frame.setTitle("Applet Frame");
        frame.add(applet);
        applet.init();
        applet.start();
        frame.setSize(656, 600);
        frame.setVisible(true);
        // start returns only after the ROM has written its banner, so tests begin with a running
        // machine.
        waitFor(() -> row(applet, 0).startsWith("Dalnonix II stand-in boot ROM"));
        return applet;
    }

    static void stop(dalnonix_2 applet)
    {
        applet.stop();
        // Every Frame in the JVM is disposed, not just the one start made.
        for (Frame frame : Frame.getFrames())
            frame.dispose();
    }

    static void waitFor(BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean())
        {
            if (System.currentTimeMillis() > end)
                fail("condition not met in 30 s");
            try {
                // The 10 ms poll ignores interruption, so only the condition or the deadline ends
                // the loop.
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
        }
    }

    static void press(Button button)
    {
        // dispatchEvent runs the button's listeners on this thread, so the action has taken effect
        // when press returns.
        button.dispatchEvent(new ActionEvent(button, ActionEvent.ACTION_PERFORMED, button.getLabel()));
    }

    static void type(dalnonix_2 applet, String keys)
    {
        // Keys go to the panel's first KeyListener directly, with no focus or event queue
        // involved.
        for (char key : keys.toCharArray())
            applet.OutputPanel.getKeyListeners()[0].keyTyped(
                new KeyEvent(applet.OutputPanel, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, key));
    }

    static String row(dalnonix_2 applet, int row)
    {
        return applet.hardware.ScreenRow(row);
    }

    static String pc(dalnonix_2 applet)
    {
        String registers = applet.cpu.Registers2String();
        // Keeps everything from PC= on. If the dump lacks PC=, indexOf gives -1 and substring
        // throws.
        return registers.substring(registers.indexOf("PC="));
    }
}
