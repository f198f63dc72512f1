/*
 * Checks key input two ways. Keys typed through the running applet must reach the screen and the
 * printer area. Keys sent straight to an SIO must show in bit 0 of port 0x07 and come out of port
 * 0x05 first in, first out.
 */
package dalnonix;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class KeyboardPrinterTest {

    @Test
    public void keysReachTheScreenAndThePrinter()
    {
        dalnonix_2 applet = Machine.start();
        try {
            Machine.type(applet, "hi\nyo");
            Machine.waitFor(() -> Machine.row(applet, 3).startsWith("yo"));
            // The newline starts row 3, and row 2 keeps hi followed by a blank. The printer gets
            // the text unchanged.
            assertEquals("hi ", Machine.row(applet, 2).substring(0, 3));
            assertEquals("hi\nyo", applet.TAPrinter.getText());
        } finally {
            Machine.stop(applet);
        }
    }

    @Test
    public void keyboardStatusBits()
    {
        // The SIO is built with no hardware, which is enough for these port reads.
        SIO sio = new SIO(null);
        assertEquals(0, sio.readCPU((short) 0x07) & 1);
        sio.SendKey((short) 'a');
        sio.SendKey((short) 'b');
        assertEquals(1, sio.readCPU((short) 0x07) & 1);
        // the serial port on channel A has nothing waiting
        assertEquals(0, sio.readCPU((short) 0x06) & 1);
        assertEquals('a', sio.readCPU((short) 0x05));
        assertEquals(1, sio.readCPU((short) 0x07) & 1);
        assertEquals('b', sio.readCPU((short) 0x05));
        assertEquals(0, sio.readCPU((short) 0x07) & 1);
        assertEquals(0, sio.readCPU((short) 0x0C));
        // after WR5 is written through the pointer, a control read is RD0 again
        sio.writeCPU((short) 0x07, (short) 0x05);
        // 0x68 goes into WR5, and the keyboard flag still works after it.
        sio.writeCPU((short) 0x07, (short) 0x68);
        sio.SendKey((short) 'c');
        assertEquals(1, sio.readCPU((short) 0x07) & 1);
    }
}
