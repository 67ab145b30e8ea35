/*
 * MIDlet lifecycle for the game: the constructor builds the GameCanvas and stores it and the
 * MIDlet in static fields. startApp shows the canvas and runs it on a new thread, and pauseApp
 * sets GameCanvas.isPaused before reporting the pause.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Main MIDlet entry point for the game.
 */
public class IMARPG24 extends MIDlet implements GameConstants {
    
    static IMARPG24 instance;
    static GameCanvas gameCanvas;

    
    public IMARPG24() {
        instance = this;
        gameCanvas = new GameCanvas();
    }
    
    public void startApp() {
        Display.getDisplay(this).setCurrent(gameCanvas);
        Thread t = new Thread(gameCanvas);
        t.start();
    }
    
    public void pauseApp() {
        GameCanvas.isPaused = true;
        notifyPaused();
    }
    
    public void destroyApp(boolean bDestroy) {
        notifyDestroyed();
    }
}
