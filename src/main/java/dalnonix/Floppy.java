package dalnonix;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

//
// Emulate a WD1793 floppy disk controller with two drives
//
// port 0x10 command/status, 0x11 track, 0x12 sector, 0x13 data
//
// Bits 0 and 1 of the system port 0x1C select drive A or B. The disks are single sided: 40
// tracks of 10 sectors (0-9) of 512 bytes, sector (t, s) at offset (t*10+s)*512 of the image.
//
public class Floppy extends Device {

    /**
     * 204800 bytes.
     */
    private final static int SIZE = 40 * 10 * 512;

    /**
     * Status register bits. NOTREADY is never stored; readCPU adds it on each status read.
     */
    private final static int BUSY = 0x01;
    private final static int DRQ = 0x02;
    private final static int TRACK0 = 0x04;
    private final static int NOTFOUND = 0x10;
    private final static int NOTREADY = 0x80;

    private Hardware hardware;
    private byte[][] disks = new byte[2][];
    private boolean running = false;
    private int status = 0;
    private int track = 0;
    private int sector = 0;
    private int data = 0;
    private boolean intrq = false;
    // the bytes a read or write command moves through the data register
    private byte[] buffer;
    private int index;
    private int end;
    private boolean writing = false;

    public Floppy(Hardware hptr)
    {
        hardware = hptr;
    }

    /**
     * The drives spin: from now on a drive with a disk is ready.
     */
    public synchronized void start()
    {
        running = true;
    }

    public synchronized void stop()
    {
        running = false;
    }

    /**
     * Loads a disk image into drive 0 (A) or 1 (B); a short file is padded with 0xE5, as a
     * formatted, empty disk. Returns false when the file can't be read.
     */
    public synchronized boolean Load(int drive, String path)
    {
        byte[] disk = new byte[SIZE];
        Arrays.fill(disk, (byte) 0xE5);
        try {
            byte[] file = Files.readAllBytes(Paths.get(path));
            System.arraycopy(file, 0, disk, 0, Math.min(file.length, SIZE));
        } catch (IOException e)
        {
            return false;
        }
        disks[drive] = disk;
        return true;
    }

    private byte[] Disk()
    {
        // The selection is read from port 0x1C on each call, so it follows the latest write. Bit 0
        // wins when both bits are set, and neither bit means no drive.
        int select = hardware.IORead(0x1C);
        byte[] disk = (select & 1) != 0 ? disks[0] : (select & 2) != 0 ? disks[1] : null;
        return running ? disk : null;
    }

    private void Done()
    {
        // Other status bits, such as NOTFOUND, stay for the CPU to read.
        status &= ~(BUSY | DRQ);
        intrq = true;
    }

    private void Command(int command)
    {
        // Each command starts from a clear state, whatever the last one left.
        intrq = false;
        writing = false;
        status = 0;
        // Only the high nibble picks the command; the low flag bits are ignored.
        int type = command & 0xF0;
        byte[] disk = Disk();
        if (type == 0xD0 || disk == null)
        {
            // Force interrupt ends any command without INTRQ; with no disk ready, any other
            // command ends at once.
            intrq = type != 0xD0;
            return;
        }
        if (type == 0x00)
        {
            track = 0;
            status = TRACK0;
        }
        else if (type == 0x10)
        {
            // A seek takes its target track from the data register.
            track = data;
            status = track == 0 ? TRACK0 : 0;
        }
        else if (type == 0x80 || type == 0xA0)
        {
            // track and sector are whatever the CPU last wrote, so they are checked before
            // indexing the image.
            if (track >= 40 || sector >= 10)
                status = NOTFOUND;
            else
            {
                buffer = disk;
                // Track 2, sector 3 gives (2*10+3)*512 = 11776, ending at 12288. buffer is the
                // image itself, so written bytes land in the disk directly.
                index = (track * 10 + sector) * 512;
                end = index + 512;
                writing = type == 0xA0;
                status = BUSY | DRQ;
                // No Done here: the command ends when its last byte has moved through the data
                // register.
                return;
            }
        }
        else if (type == 0xC0)
        {
            // the ID field: track, side, sector, size code 2 (512 bytes), then its CRC
            int crc = CRC(new int[] {0xA1, 0xA1, 0xA1, 0xFE, track, 0, sector, 2});
            // CRC high byte first. The sync and address marks count in the CRC but are not among
            // the six bytes the CPU reads.
            buffer = new byte[] {(byte) track, 0, (byte) sector, 2, (byte) (crc >> 8), (byte) crc};
            index = 0;
            end = 6;
            // DRQ only, without BUSY.
            status = DRQ;
            return;
        }
        // Restore, seek, an out-of-range sector and any command type not handled end at once with
        // INTRQ.
        Done();
    }

    // CRC-CCITT, as the controller writes it after an ID field
    private int CRC(int[] bytes)
    {
        // CRC-CCITT starts at FFFF with polynomial 0x1021, shifting the most significant bit
        // first.
        int crc = 0xFFFF;
        for (int b : bytes)
        {
            crc ^= b << 8;
            for (int i = 0; i < 8; i++)
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
        }
        return crc & 0xFFFF;
    }

    public synchronized void writeCPU(short port, short bite)
    {
        switch (port)
        {
            case 0x10:
                Command(bite);
                break;
            case 0x11:
                track = bite;
                break;
            case 0x12:
                sector = bite;
                break;
            case 0x13:
                data = bite;
                // The data register always latches the byte. It goes into the buffer only while a
                // write command has DRQ set.
                if ((status & DRQ) != 0 && writing)
                {
                    buffer[index++] = (byte) bite;
                    if (index == end)
                        Done();
                }
                break;
        }
    }

    public synchronized short readCPU(short port)
    {
        switch (port)
        {
            case 0x10:
                // Reading status clears INTRQ, and with it the NMI that Hardware raises from it.
                intrq = false;
                return (short) (status | (Disk() == null ? NOTREADY : 0));
            case 0x11:
                return (short) track;
            case 0x12:
                return (short) sector;
            default:
                // Port 0x13. Outside a read command this returns the last latched byte without
                // moving on.
                if ((status & DRQ) != 0 && !writing)
                {
                    // & 0xFF keeps a byte from 0x80 up from turning negative.
                    data = buffer[index++] & 0xFF;
                    if (index == end)
                        Done();
                }
                return (short) data;
        }
    }

    /**
     * DRQ while a write command waits for its next byte.
     */
    public synchronized boolean CPUCanWrite()
    {
        return (status & DRQ) != 0 && writing;
    }

    /**
     * DRQ while a read command has a byte ready, or INTRQ at the end of a command.
     */
    public synchronized boolean CPUCanRead()
    {
        return ((status & DRQ) != 0 && !writing) || intrq;
    }
}
