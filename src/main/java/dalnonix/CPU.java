package dalnonix;

import static com.codingrodent.microprocessor.Z80.CPUConstants.RegisterNames.*;

import com.codingrodent.microprocessor.IMemory;
import com.codingrodent.microprocessor.ProcessorException;
import com.codingrodent.microprocessor.Z80.CPUConstants.RegisterNames;
import com.codingrodent.microprocessor.Z80.Z80Core;

//
// Run the z80 of the machine on its hardware, at 2.5 MHz
//
// The core reads and writes memory through this class, which notes the opcode bytes of the
// instruction it runs for the debugger.
//
public class CPU extends Thread implements IMemory {

    private Hardware hardware;
    private Z80Core core;
    private boolean stepmode = false;
    private boolean busy = false;
    private boolean breakon = false;
    private boolean broken = false;
    private int breakpoint = 0;
    private int opaddress;
    private int oplength;
    private int[] opcode = new int[4];
    private long clock;

    /**
     * The core reads and writes memory through this object and does I/O through the hardware. The
     * clock base is taken before the thread starts, so the first 10 ms slice is measured from
     * here.
     */
    public synchronized void start(Hardware hptr)
    {
        hardware = hptr;
        core = new Z80Core(this, hardware);
        core.reset();
        clock = System.currentTimeMillis();
        super.start();
    }

    public void run()
    {
        for (;;)
        {
            synchronized (this)
            {
                // In step mode the cpu waits between instructions until Step() asks for one.
                while (stepmode && !busy)
                {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                    }
                }
            }
            // Reset and NMI are taken between instructions, never in the middle of one. TakeReset
            // also puts the bank back to ROM.
            if (hardware.TakeReset())
                core.reset();
            if (hardware.TakeNMI())
                core.setNMI();
            // With opaddress at -1, readByte takes the first address read as the instruction's
            // address. With oplength at 0, it collects the opcode bytes afresh.
            opaddress = -1;
            oplength = 0;
            try {
                core.executeOneInstruction();
            } catch (ProcessorException e)
            {
                System.out.println("CPU error: " + e.getMessage());
                // After a processor error the loop waits in step mode instead of running on.
                SetStepMode(true);
            }
            synchronized (this)
            {
                // The check uses the PC after the instruction, so the cpu stops before it runs the
                // instruction at the breakpoint.
                if (breakon && core.getProgramCounter() == breakpoint)
                {
                    broken = true;
                    stepmode = true;
                }
                // busy is cleared last, so once Busy() is false a caller also sees the step's
                // broken and stepmode.
                busy = false;
            }
            // 25000 T-states are 10 ms of the 2.5 MHz clock; a machine that falls behind does
            // not catch up.
            if (core.getTStates() >= 25000)
            {
                core.resetTStates();
                // The clock moves on by 10 ms for each slice, and ahead is how far emulated time
                // runs before real time.
                clock += 10;
                long ahead = clock - System.currentTimeMillis();
                if (ahead > 0)
                {
                    try {
                        sleep(ahead);
                    } catch (InterruptedException e) {
                    }
                }
                else
                    clock = System.currentTimeMillis();
            }
        }
    }

    public synchronized void SetStepMode(boolean mode)
    {
        stepmode = mode;
        // Leaving step mode ends the stop at a breakpoint.
        if (!mode)
            broken = false;
        notifyAll();
    }

    public synchronized boolean GetStepMode()
    {
        return stepmode;
    }

    /**
     * Runs one instruction in step mode; Busy() is true until it is done.
     */
    public synchronized void Step()
    {
        if (stepmode)
        {
            busy = true;
            notifyAll();
        }
    }

    public synchronized boolean Busy()
    {
        return busy;
    }

    public synchronized void SetBreakPoint(int address)
    {
        breakpoint = address;
    }

    public synchronized void SetBreak(boolean on)
    {
        breakon = on;
    }

    public synchronized boolean Broken()
    {
        return broken;
    }

    /**
     * This is called from Hardware.TakeNMI on the CPU thread, between instructions.
     */
    public boolean Halted()
    {
        return core.getHalt();
    }

    public String Registers2String()
    {
        String s = "A=" + printhex(core.getRegisterValue(A), 2);
        for (RegisterNames r : new RegisterNames[] {BC, DE, HL, IX, IY, SP, PC})
            s += " " + r + "=" + printhex(core.getRegisterValue(r), 4);
        return s;
    }

    public String Flags2String()
    {
        int f = core.getRegisterValue(F);
        // The F bits are S 7, Z 6, H 4, P/V 2, N 1 and C 0. Bits 5 and 3 are not shown.
        return "S=" + ((f >> 7) & 1) + " Z=" + ((f >> 6) & 1) + " H=" + ((f >> 4) & 1)
            + " P/V=" + ((f >> 2) & 1) + " N=" + ((f >> 1) & 1) + " C=" + (f & 1);
    }

    /**
     * The address and opcode bytes of the instruction just run.
     */
    public String Opcode2String()
    {
        String s = printhex(opaddress, 4) + ":";
        for (int i = 0; i < oplength; i++)
            s += " " + printhex(opcode[i], 2);
        return s;
    }

    public String printhex(int value, int digits)
    {
        return String.format("%0" + digits + "X", value);
    }

    /**
     * The opcode bytes are the first byte the instruction reads and the bytes that follow it in
     * sequence.
     */
    public int readByte(int address)
    {
        int value = hardware.readByte(address);
        // Only bytes read in sequence from the first address are kept, four at most, the longest
        // Z80 instruction. Data reads at other addresses are left out. For example, an instruction
        // at 0000 reading 0000, 0001 and 0002 gives "0000: C3 68 00".
        if (opaddress < 0)
            opaddress = address;
        if (address == ((opaddress + oplength) & 0xFFFF) && oplength < 4)
            opcode[oplength++] = value;
        return value;
    }

    public int readWord(int address)
    {
        // Low byte first. Both bytes go through readByte, so operand words are caught as opcode
        // bytes.
        return readByte(address) | (readByte((address + 1) & 0xFFFF) << 8);
    }

    public void writeByte(int address, int bite)
    {
        hardware.writeByte(address, bite);
    }

    public void writeWord(int address, int word)
    {
        writeByte(address, word & 0xFF);
        // The high byte goes to address+1, which wraps from FFFF to 0000.
        writeByte((address + 1) & 0xFFFF, word >> 8);
    }
}
