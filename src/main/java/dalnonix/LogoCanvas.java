package dalnonix;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;

//
// A canvas that shows one image
//
public class LogoCanvas extends Canvas {

    private Image image = null;

    public void setImage(Image img)
    {
        image = img;
        // A null image makes paint draw nothing, so only the background shows.
        repaint();
    }

    public void paint(Graphics g)
    {
        // The canvas is its own image observer, so it paints again as the image loads.
        if (image != null)
            g.drawImage(image, 0, 0, this);
    }
}
