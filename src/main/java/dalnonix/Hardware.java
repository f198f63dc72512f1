package dalnonix;

import java.io.InputStream;

import com.codingrodent.microprocessor.IBaseDevice;

//
// The memory and I/O of the machine
//
// Bit 7 of the system port 0x1C chooses the bank:
// ROM bank (1): 0x0000-0x2FFF ROM (writes land in the RAM beneath), 0x3000-0x3FFF video RAM,
//               0x4000-0xFFFF RAM
// RAM bank (0): 0x0000-0xFFFF RAM
//
public class Hardware implements IBaseDevice {

    /**
     * The full 64K lies beneath ROM and video RAM, so the RAM bank sees every byte written.
     */
    private byte[] ram = new byte[0x10000];
    private byte[] video = new byte[0x1000];
    private byte[] rom;
    private Device[] devices = new Device[256];
    private CPU cpu = null;
    private Screen screen = null;
    private boolean reset = false;
    private boolean nmi = false;

    public Hardware()
    {
        try (InputStream in = getClass().getResourceAsStream("/dalnonix.rom")) {
            rom = in.readAllBytes();
        } catch (Exception e)
        {
            System.out.println("No ROM image /dalnonix.rom on the class path: the ROM reads 0xFF");
            // A one-byte ROM makes ReadROM return 0xFF at every address.
            rom = new byte[] {(byte) 0xFF};
        }
    }

    public void start(CPU processor, Screen display)
    {
        cpu = processor;
        screen = display;
    }

    public void stop()
    {
        cpu = null;
        screen = null;
    }

    public void adddev(Device device, short port)
    {
        devices[port] = device;
    }

    private boolean ROMBank()
    {
        // The bank is read from the device at port 0x1C on every memory access. With no device
        // there, IORead gives 0xFF, which is the ROM bank.
        return (IORead(0x1C) & 0x80) != 0;
    }

    public int readByte(int address)
    {
        if (ROMBank() && address < 0x4000)
            return address < 0x3000 ? ReadROM(address) : ReadVideo(address);
        return ReadRAM(address);
    }

    public void writeByte(int address, int bite)
    {
        // Writes below 0x3000 go to RAM even in the ROM bank.
        if (ROMBank() && address >= 0x3000 && address < 0x4000)
        {
            // & 0xFFF maps 0x3000-0x3FFF onto offsets 0-0xFFF.
            video[address & 0xFFF] = (byte) bite;
            if (screen != null)
                screen.VideoChanged();
        }
        else
            ram[address] = (byte) bite;
    }

    public int ReadRAM(int address)
    {
        return ram[address] & 0xFF;
    }

    /**
     * The ROM image repeats through the whole address range.
     */
    public int ReadROM(int address)
    {
        // With a 0x800-byte image, address 0x0900 reads offset 0x100.
        return rom[address % rom.length] & 0xFF;
    }

    public int ReadVideo(int address)
    {
        return video[address & 0xFFF] & 0xFF;
    }

    /**
     * Row r, column c of the screen is video RAM offset r*128+c. Bit 7 of a character is an
     * attribute; codes below 0x20 are blank.
     */
    public String ScreenRow(int row)
    {
        char[] line = new char[80];
        for (int c = 0; c < 80; c++)
        {
            // The last cell, row 23 column 79, is offset 23*128+79 = 3023, inside the 4K. Offsets
            // 80-127 of each row are never shown.
            int bite = video[row * 128 + c] & 0x7F;
            line[c] = bite < 0x20 ? ' ' : (char) bite;
        }
        return new String(line);
    }

    /**
     * A port with no device reads 0xFF.
     */
    public int IORead(int port)
    {
        Device device = devices[port & 0xFF];
        // Only the low 8 bits select the device, whatever the upper address lines carry.
        return device == null ? 0xFF : device.readCPU((short) (port & 0xFF));
    }

    public void IOWrite(int port, int bite)
    {
        Device device = devices[port & 0xFF];
        if (device != null)
            device.writeCPU((short) (port & 0xFF), (short) bite);
    }

    public synchronized void ResetAssert()
    {
        reset = true;
    }

    public synchronized void NMIAssert()
    {
        nmi = true;
    }

    /**
     * The CPU takes the reset line before its next instruction: the bank returns to ROM and
     * drive A is selected.
     */
    public synchronized boolean TakeReset()
    {
        if (!reset)
            return false;
        reset = false;
        // 0x81 sets bit 7 (ROM bank) and bit 0 (drive A) through the device at 0x1C.
        IOWrite(0x1C, 0x81);
        return true;
    }

    /**
     * The CPU takes the NMI line before its next instruction. The floppy controller's DRQ and
     * INTRQ raise it too, but only while the CPU waits in HALT.
     */
    public synchronized boolean TakeNMI()
    {
        // A device must be mapped at 0x10 before the CPU runs.
        Device floppy = devices[0x10];
        boolean taken = nmi || (cpu != null && cpu.Halted()
            && (floppy.CPUCanRead() || floppy.CPUCanWrite()));
        // The floppy condition is tested again before every instruction, so its NMI repeats while
        // the CPU stays halted and the condition holds.
        nmi = false;
        return taken;
    }
}
