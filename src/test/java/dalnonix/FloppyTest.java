/*
 * Drives the floppy controller only through port I/O on a Hardware bus. Each test gets a fresh bus
 * with a SysPIO at port 0x1C, the controller on ports 0x10 to 0x13, and a temporary 1024-byte
 * image in drive 0. Commands go to port 0x10, whose read gives the status; 0x11 holds the track,
 * 0x12 the sector and 0x13 the data. CPUCanRead and CPUCanWrite tell whether the controller is
 * waiting on the CPU. The last test instead works the whole applet from its change-disk dialog.
 */
package dalnonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;

public class FloppyTest {

    private Hardware hardware = new Hardware();
    private Floppy floppy = new Floppy(hardware);
    private File image;

    @Before
    public void start() throws Exception
    {
        hardware.adddev(new SysPIO(hardware), (short) 0x1C);
        // One Floppy object answers all four ports, and the loop stops after 0x13.
        for (short port = 0x10; port <= 0x13; port++)
            hardware.adddev(floppy, port);
        floppy.start();
        // sector (0, 1) holds 0, 1, 2, ... 255, 0, 1, ...; the rest of the disk is empty
        byte[] disk = new byte[1024];
        // Bytes 512 to 1023 are the second 512-byte sector, and the byte cast wraps 256 back to 0.
        for (int i = 0; i < 512; i++)
            disk[512 + i] = (byte) i;
        image = File.createTempFile("disk", ".dsk");
        image.deleteOnExit();
        Files.write(image.toPath(), disk);
        // Load reports success as true, so setup fails if drive 0 cannot take the image.
        assertTrue(floppy.Load(0, image.getPath()));
    }

    private void command(int command)
    {
        hardware.IOWrite(0x10, command);
    }

    private int status()
    {
        return hardware.IORead(0x10);
    }

    @Test
    public void restoreSeekReadAndWrite()
    {
        hardware.IOWrite(0x11, 7);
        command(0x00);
        assertTrue(floppy.CPUCanRead());
        // The restore moved the track register from 7 to 0 and the status is 0x04. Reading the
        // status clears the pending flag that CPUCanRead showed.
        assertEquals(0x04, status());
        assertFalse(floppy.CPUCanRead());
        assertEquals(0, hardware.IORead(0x11));

        hardware.IOWrite(0x12, 1);
        command(0x80);
        // Status is 0x03 while the 512 data bytes wait, and 0x00 once all have been read.
        assertEquals(0x03, status());
        for (int i = 0; i < 512; i++)
        {
            assertTrue(floppy.CPUCanRead());
            assertEquals(i & 0xFF, hardware.IORead(0x13));
        }
        assertTrue(floppy.CPUCanRead());
        assertEquals(0x00, status());

        hardware.IOWrite(0x13, 39);
        command(0x10);
        // The seek takes its target from the data register, so 39 written to 0x13 ends up in the
        // track register.
        assertEquals(39, hardware.IORead(0x11));
        hardware.IOWrite(0x12, 9);
        command(0xA0);
        for (int i = 0; i < 512; i++)
        {
            assertTrue(floppy.CPUCanWrite());
            hardware.IOWrite(0x13, 255 - (i & 0xFF));
        }
        // After exactly 512 writes the controller stops asking for data.
        assertFalse(floppy.CPUCanWrite());
        assertEquals(0x00, status());
        // Track 39 and sector 9 are still set, so the read-back needs no new register writes and
        // returns 255 minus each index.
        command(0x80);
        for (int i = 0; i < 512; i++)
            assertEquals(255 - (i & 0xFF), hardware.IORead(0x13));

        command(0xC0);
        int[] id = new int[6];
        for (int i = 0; i < 6; i++)
            id[i] = hardware.IORead(0x13);
        // The first four of the six ID bytes are track 39, side 0, sector 9 and 2.
        assertEquals("39 0 9 2", id[0] + " " + id[1] + " " + id[2] + " " + id[3]);
        assertEquals(0x00, status() & 0x03);
    }

    @Test
    public void notFoundNotReadyAndForceInterrupt()
    {
        hardware.IOWrite(0x12, 10);
        command(0x80);
        // Sector 10 gives status 0x10 at once, while sector 2 below, also past the file's data,
        // can be read.
        assertEquals(0x10, status());

        // a sector past the data in the file reads as an empty, formatted one
        hardware.IOWrite(0x12, 2);
        command(0x80);
        assertEquals(0xE5, hardware.IORead(0x13));
        command(0xD0);
        // Command 0xD0 ends the read after one byte: the status is 0x00 and no data is left
        // pending.
        assertEquals(0x00, status());
        assertFalse(floppy.CPUCanRead());

        hardware.IOWrite(0x1C, 0x82);
        command(0x80);
        // After 0x82 is written to port 0x1C, the status follows drive 1, which holds no disk and
        // reads 0x80. Loading a missing file returns false, and loading the image clears the
        // status.
        assertEquals(0x80, status());
        assertFalse(floppy.Load(1, image.getPath() + ".missing"));
        assertTrue(floppy.Load(1, image.getPath()));
        assertEquals(0x00, status());
        // stop brings back status 0x80 for the selected drive.
        floppy.stop();
        assertEquals(0x80, status());
    }

    @Test
    public void changeDiskAAndResetBootsTheDisk()
    {
        dalnonix_2 applet = Machine.start();
        try {
            Machine.press(applet.BChangeA);
            assertTrue(applet.ChangeDialogA.isVisible());
            applet.TChangeA.setText("stubs/boot.dsk");
            // OK hides the dialog, and the reset then boots from the named image, whose message
            // appears on screen row 1.
            Machine.press(applet.BChangeAOK);
            assertFalse(applet.ChangeDialogA.isVisible());
            Machine.press(applet.BReset);
            Machine.waitFor(() -> Machine.row(applet, 1).startsWith("Booted from the stand-in disk in drive A"));
        } finally {
            Machine.stop(applet);
        }
    }
}
