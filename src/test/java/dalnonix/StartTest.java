/*
 * Starts the applet and waits for its program counter to change. It then stops the applet and
 * waits until the cpu and uimonitor threads, and any thread named Screen, have ended.
 */
package dalnonix;

import org.junit.Test;

public class StartTest {

    @Test
    public void startRunsTheRomAndStopEndsIt()
    {
        dalnonix_2 applet = Machine.start();
        String pc = Machine.pc(applet);
        Machine.waitFor(() -> !Machine.pc(applet).equals(pc));
        Machine.stop(applet);
        Machine.waitFor(() -> !applet.cpu.isAlive() && !applet.uimonitor.isAlive()
            && Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("Screen")));
    }
}
