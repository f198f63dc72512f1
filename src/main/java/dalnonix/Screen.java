package dalnonix;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;

//
// Draw the 24x80 screen of the machine whenever its video RAM changes
//
// Fast Mode draws the text on the output panel in the panel's font and colours; Real Mode has
// the OutCanvas draw it.
//
// stop() lets the thread end after its current redraw: a thread killed while drawing could
// keep the lock of AWT.
//
public class Screen implements Runnable {

    private Panel panel;
    private Hardware hardware;
    private OutCanvas canvas;
    private boolean fast = true;
    /**
     * Set by the CPU thread and read by the screen thread.
     */
    private volatile boolean changed = true;
    /**
     * volatile so the loop sees stop() or a new start() from another thread.
     */
    private volatile Thread thread = null;

    public Screen(Panel output, Hardware hptr, OutCanvas outcanvas)
    {
        panel = output;
        hardware = hptr;
        canvas = outcanvas;
    }

    public void start()
    {
        thread = new Thread(this, "Screen");
        thread.start();
    }

    public void stop()
    {
        thread = null;
    }

    public void run()
    {
        // The loop ends once thread no longer names this thread, which also happens when start()
        // replaces it.
        for (int idle = 0; thread == Thread.currentThread(); idle++)
        {
            // A panel that AWT has cleared is drawn again within half a second.
            if (changed || idle == 25)
            {
                // Cleared before the redraw, so a write made during it brings another.
                changed = false;
                // 25 idle passes of 20 ms make the half second.
                idle = 0;
                refresh();
            }
            try {
                // lets a burst of writes to the video RAM end in one redraw
                Thread.sleep(20);
            } catch (InterruptedException e) {
            }
        }
    }

    public void VideoChanged()
    {
        changed = true;
    }

    public synchronized void setMode(boolean fastmode)
    {
        fast = fastmode;
    }

    public boolean ready()
    {
        return panel.isDisplayable();
    }

    /**
     * Redraws now, through an image so that the screen does not flicker.
     */
    public synchronized void refresh()
    {
        // The mode is read under the same lock as setMode, so one redraw uses one mode throughout.
        Component target = fast ? panel : canvas;
        Graphics g = target.getGraphics();
        // There is no Graphics until the component is displayable; nothing is drawn then.
        if (g == null)
            return;
        Image image = target.createImage(target.getWidth(), target.getHeight());
        Graphics ig = image.getGraphics();
        if (fast)
        {
            ig.setColor(panel.getBackground());
            ig.fillRect(0, 0, panel.getWidth(), panel.getHeight());
            ig.setColor(panel.getForeground());
            ig.setFont(panel.getFont());
            for (int r = 0; r < 24; r++)
                ig.drawString(hardware.ScreenRow(r), 4, (r + 1) * panel.getHeight() / 24 - 2);
        }
        else
            canvas.paint(ig);
        // The image is fully drawn already, so no observer is needed.
        g.drawImage(image, 0, 0, null);
        ig.dispose();
        g.dispose();
    }
}
