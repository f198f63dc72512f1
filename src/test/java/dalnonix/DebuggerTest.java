/*
 * Drives the applet's debugger through its buttons and text fields (step mode, single steps,
 * breakpoints, memory dumps, NMI, reset and the view options) and checks the CPU state and the
 * text each action reports. Most tests use the applet and helpers inherited from Machine, and
 * stepMode and dump wrap the button sequences that several tests share. The last test builds its
 * own Hardware with a SysPIO on port 0x1C to check the bank switch directly.
 */
package dalnonix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class DebuggerTest extends Machine {

    /**
     * Puts the CPU into step mode and waits for the monitor's message, then clears the text area
     * so that a test reads only what its own actions write.
     */
    private void stepMode()
    {
        Machine.press(applet.BStepMode);
        assertTrue(applet.cpu.GetStepMode());
        // the UIMonitor reports the change within its poll
        Machine.waitFor(() -> applet.TARegOp.getText().endsWith("Entering Step Mode\n"));
        applet.TARegOp.setText("");
    }

    /**
     * The dump area is cleared first, so an empty result means no lines were written, as when an
     * address is rejected.
     */
    private String dump(String start, String end)
    {
        applet.TADump.setText("");
        Machine.press(applet.BMemoryDump);
        applet.TStartDump.setText(start);
        applet.TEndDump.setText(end);
        Machine.press(applet.BDumpOK);
        return applet.TADump.getText();
    }

    @Test
    public void debugModeShowsThePanelAndOffLeavesStepMode()
    {
        Machine.press(applet.BDebugMode);
        assertEquals("Debug Mode On", applet.BDebugMode.getLabel());
        assertTrue(applet.Debug.isVisible() && applet.FViewRegOp.isVisible());
        stepMode();
        Machine.press(applet.BDebugMode);
        assertEquals("Debug Mode Off", applet.BDebugMode.getLabel());
        assertFalse(applet.Debug.isVisible() || applet.FViewRegOp.isVisible() || applet.cpu.GetStepMode());
        assertEquals("Run Mode", applet.BStepMode.getLabel());
    }

    @Test
    public void stepModeStopsTheCpuAndStepRunsOneInstruction()
    {
        stepMode();
        String pc = Machine.pc(applet);
        Machine.press(applet.BSingleStep);
        // the monitor's loop: IN A,(07h) at 00B7, RRA, JR NC back to 00B7
        String[] lines = applet.TARegOp.getText().split("\n");
        // The step may land on any of the loop's three instructions, depending on where the CPU
        // stopped.
        assertTrue(lines[0], lines[0].matches("00B(7: DB 07|9: 1F|A: 30 FB)"));
        // The register line ends with the PC read before the press, while the PC afterwards
        // differs, so the registers show the state from before the instruction ran.
        assertTrue(lines[1], lines[1].startsWith("A=") && lines[1].endsWith(pc));
        assertTrue(lines[2], lines[2].startsWith("S="));
        assertFalse(Machine.pc(applet).equals(pc));

        Machine.press(applet.BStepMode);
        assertEquals("Run Mode", applet.BStepMode.getLabel());
        // Waiting for both the moved PC and the exit message keeps the test from clearing the text
        // area before the monitor has written to it.
        Machine.waitFor(() -> !Machine.pc(applet).equals(pc) && applet.TARegOp.getText().endsWith("Exiting Step Mode\n"));
        applet.TARegOp.setText("");
        Machine.press(applet.BSingleStep);
        assertEquals("Error: Not in step mode\n", applet.TARegOp.getText());
    }

    @Test
    public void breakpointStopsTheCpuInStepMode()
    {
        // 00B9 is inside the keyboard loop the monitor spins in, so the CPU reaches it without any
        // input.
        applet.TBreakpoint.setText("0xb9");
        Machine.press(applet.BBreakpoint);
        Machine.press(applet.BBreakpointOK);
        assertFalse(applet.Breakpoint.isVisible());
        Machine.waitFor(() -> applet.cpu.Broken() && applet.cpu.GetStepMode());
        assertEquals("PC=00B9", Machine.pc(applet));
        Machine.waitFor(() -> applet.TARegOp.getText().contains("CPU encountered breakpoint\nEntering Step Mode\n"));
        assertEquals("Step Mode", applet.BStepMode.getLabel());

        // Remove clears the breakpoint: the cpu runs on past it
        Machine.press(applet.BBreakpoint);
        Machine.press(applet.BRemoveBreak);
        assertFalse(applet.Breakpoint.isVisible());
        Machine.press(applet.BStepMode);
        Machine.type(applet, "x");
        // The typed key appearing on row 2 shows that the program went past 00B9 without stopping
        // again.
        Machine.waitFor(() -> Machine.row(applet, 2).startsWith("x"));
        assertFalse(applet.cpu.GetStepMode() || applet.cpu.Broken());
    }

    @Test
    public void breakpointInputErrorsAndCancel()
    {
        applet.TBreakpoint.setText("12z");
        Machine.press(applet.BBreakpoint);
        Machine.press(applet.BBreakpointOK);
        // 12z is not a number, so OK raises the error panel while the breakpoint dialog stays
        // open. Cancel then closes the dialog and clears DialogUp.
        assertTrue(applet.ErrorPanel.isVisible() && applet.Breakpoint.isVisible());
        Machine.press(applet.BErrorOK);
        assertFalse(applet.ErrorPanel.isVisible());
        Machine.press(applet.BBreakpointCancel);
        assertFalse(applet.Breakpoint.isVisible() || applet.DialogUp);
    }

    @Test
    public void memoryDumpOfEachBank()
    {
        applet.hardware.writeByte(0x8010, 0x5A);
        // 32784 is 0x8010, and the end address is left out of the dump, so only one line appears.
        assertEquals("8010:5A\n", dump("32784", "0x8011"));
        assertTrue(applet.FMemory.isVisible() && !applet.MemoryDump.isVisible());
        applet.CROM.setState(true);
        // With CROM checked the dump reads the ROM, whose first bytes are a jump, C3 68 00.
        assertEquals("0000:C3\n0001:68\n0002:00\n", dump("0", "0x3"));
        applet.CVideo.setState(true);
        // "Da" of the banner
        assertEquals("0000:44\n0001:61\n", dump("0", "2"));
    }

    @Test
    public void addressParsersTakeHexDecimalAndOneDigit()
    {
        applet.CROM.setState(true);
        assertEquals("0007:B7\n0008:00\n", dump("7", "9"));
        // The hex prefix and digits are accepted in either case. The decimal end 256 stops the
        // dump just after 00FF.
        assertEquals("00FF:", dump("0xfF", "256").substring(0, 5));
        assertEquals("0064:", dump("100", "0x65").substring(0, 5));
        // A bad hex digit here, and an upper-case 0X prefix below, are rejected: nothing is dumped
        // and the error panel shows.
        assertEquals("", dump("0x1g", "0x2"));
        assertTrue(applet.ErrorPanel.isVisible() && applet.MemoryDump.isVisible());
        Machine.press(applet.BErrorOK);
        assertEquals("", dump("1", "0X2"));
        assertTrue(applet.ErrorPanel.isVisible());

        // the stand-in boot disk jumps to the monitor at 0006
        applet.TBreakpoint.setText("6");
        Machine.press(applet.BErrorOK);
        Machine.press(applet.BDumpCancel);
        Machine.press(applet.BBreakpoint);
        Machine.press(applet.BBreakpointOK);
        // The disk is loaded before Reset, so this time the ROM finds a disk in drive A, unlike
        // the reset test, which reports no boot disk.
        applet.floppy.Load(0, "stubs/boot.dsk");
        Machine.press(applet.BReset);
        Machine.waitFor(() -> applet.cpu.Broken());
        assertEquals("PC=0006", Machine.pc(applet));
    }

    @Test
    public void interruptGoesOnAt0066()
    {
        stepMode();
        Machine.press(applet.BInterrupt);
        Machine.press(applet.BSingleStep);
        // The NMI sends the CPU to 0066, where the ROM holds ED 45 (RETN), so the single step
        // shows that instruction.
        assertTrue(applet.TARegOp.getText().startsWith("0066: ED 45\n"));
    }

    @Test
    public void resetStartsAgainAt0000InTheRomBank()
    {
        stepMode();
        // Writing 0x01 to port 0x1C clears bit 7 and selects the RAM bank, where 0000 reads 0.
        // Reset has to bring back the ROM bank for the step to show the ROM's jump.
        applet.hardware.IOWrite(0x1C, 0x01);
        assertEquals(0, applet.hardware.readByte(0x0000));
        Machine.press(applet.BReset);
        Machine.press(applet.BSingleStep);
        assertTrue(applet.TARegOp.getText().startsWith("0000: C3 68 00\n"));
        Machine.press(applet.BStepMode);
        Machine.waitFor(() -> Machine.row(applet, 1).startsWith("No boot disk in drive A"));
    }

    @Test
    public void viewOptionsLeaveOutRegistersOrOpcodes()
    {
        stepMode();
        Machine.press(applet.BOptions);
        applet.CViewReg.setState(false);
        Machine.press(applet.BOptionsOK);
        Machine.press(applet.BSingleStep);
        // With registers hidden, only the opcode line is printed, at an address within the
        // 00B7-00BA loop.
        assertTrue(applet.TARegOp.getText().matches("00B.: [0-9A-F ]+\n"));

        Machine.press(applet.BOptions);
        applet.CViewReg.setState(true);
        applet.CViewOp.setState(false);
        Machine.press(applet.BOptionsOK);
        applet.TARegOp.setText("");
        Machine.press(applet.BSingleStep);
        // With opcodes hidden, the output is the register line and the flag line, followed by an
        // empty line.
        assertTrue(applet.TARegOp.getText().matches("A=.*\nS=.*\n\n"));
    }

    @Test
    public void bankSwitch()
    {
        Hardware hardware = new Hardware();
        hardware.adddev(new SysPIO(hardware), (short) 0x1C);
        hardware.writeByte(0x0000, 0x12);
        hardware.writeByte(0x3000, 0x34);
        // The bank starts as ROM here: 0000 reads the ROM even though the write went to the RAM
        // beneath it, 3000 reads video RAM, and port 0x55 has no device.
        assertEquals(0xC3, hardware.readByte(0x0000));
        assertEquals(0x34, hardware.readByte(0x3000));
        assertEquals(0xFF, hardware.IORead(0x55));

        hardware.IOWrite(0x1C, 0x01);
        // In the RAM bank the earlier write to 0000 shows through, and 3000 is plain RAM that the
        // video write never reached. The video byte is still at offset 0.
        assertEquals(0x12, hardware.readByte(0x0000));
        assertEquals(0x00, hardware.readByte(0x3000));
        hardware.writeByte(0x3001, 0x56);
        assertEquals(0x56, hardware.ReadRAM(0x3001));
        assertEquals(0x00, hardware.ReadVideo(0x3001));
        assertEquals(0x34, hardware.ReadVideo(0x0000));
    }
}
