package dalnonix;

import java.net.URL;

//
// The picture of the machine, dalnonix.gif, loaded the way jbInit loads the logo
//
public class ImageCanvas extends LogoCanvas {

    /**
     * Mode 0 loads the picture relative to the URL; any other mode reads it from the local
     * directory.
     */
    public void start(int mode, String url, String dir)
    {
        // url and dir must end in a separator, because the file name is appended directly.
        if (mode == 0)
        {
            try {
                setImage(getToolkit().getImage(new URL(url + "dalnonix.gif")));
            } catch (Exception e)
            {
                // A bad URL is only reported, and the previous image stays.
                System.out.println("File error:\n" + e);
            }
        }
        else
            setImage(getToolkit().getImage(dir + "dalnonix.gif"));
    }

    public void stop()
    {
        setImage(null);
    }
}
