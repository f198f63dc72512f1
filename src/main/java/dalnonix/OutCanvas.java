package dalnonix;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;

//
// The screen of the machine as its video RAM shows it: 24 rows of 80 characters, each in an
// 8x8 pixel cell (Real Mode)
//
public class OutCanvas extends Canvas {

    private Hardware hardware;

    public OutCanvas(Hardware hptr)
    {
        hardware = hptr;
        setBackground(Color.black);
        setForeground(Color.green);
        setFont(new Font("Monospaced", Font.PLAIN, 9));
    }

    public void paint(Graphics g)
    {
        g.setColor(getBackground());
        // 640x192 is 80 columns and 24 rows of 8-pixel cells.
        g.fillRect(0, 0, 640, 192);
        g.setColor(getForeground());
        g.setFont(getFont());
        for (int r = 0; r < 24; r++)
        {
            char[] line = hardware.ScreenRow(r).toCharArray();
            for (int c = 0; c < 80; c++)
                g.drawChars(line, c, 1, c * 8, r * 8 + 7);
        }
    }
}
