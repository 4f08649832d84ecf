/*
 * MIDlet that creates the game canvas when constructed and, each time the platform starts it,
 * shows the canvas and starts its game thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MVIC2006 extends MIDlet {
    public GameCanvas        canvas;
    public Display          display;
    
    public MVIC2006() 
    {
        System.gc();
        canvas = new GameCanvas(this);
    }
    
    public final void startApp()
    {
        display = Display.getDisplay(this);
        if (canvas != null) {
            display.setCurrent(canvas);
            // Runs on every startApp call, so a resume after a pause calls this again.
            canvas.startGameThread();
        }
    }
    
    public final void pauseApp() 
    {
    }
    
    public final void destroyApp(boolean unconditional) 
    {
    }
}
