package dalnonix;

import java.awt.TextArea;

//
// The printer on a port of a z80pio: each data byte written is printed in a text area
//
public class Printer extends SysPIOPort {

    private TextArea paper;

    public Printer(TextArea output)
    {
        paper = output;
    }

    public void Write(short C_D, short bite)
    {
        // The PIO port's own handling runs first, as for any other port.
        super.Write(C_D, bite);
        // Carriage returns are dropped; line feeds start the next line.
        if (C_D == DATA && bite != 0x0d)
            paper.append(String.valueOf((char) bite));
    }
}
