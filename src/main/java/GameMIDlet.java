/*
 * Gates the game behind a launch-count trial check on the first start, then shows the game screen.
 * A static flag records a passed check, so later calls to startApp go straight to the game.
 */
import com.fourthpass.billing.midp.TrialOnLaunches;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The main MIDlet. Runs the MAS trial check at startup.
 */
public class GameMIDlet extends MIDlet {
	
	/**
	 * Set only after expirationOnLaunches returns false.
	 */
	private static boolean isMasTrialStarted = false;
	
	protected void startApp() throws MIDletStateChangeException {
        //begin MAS - if not already started
        if (!isMasTrialStarted) {
	        // When this returns true, startApp returns without showing the game, and the flag
	        // stays false so the check runs again next start.
	        if (TrialOnLaunches.expirationOnLaunches(this)) 
	            return;
	        isMasTrialStarted = true;
	        TrialOnLaunches.aptxsCheckedExpiration();
        }
        startGame();
	}

	///////////////////////////////////////////////
    // Main Application
    ///////////////////////////////////////////////
    public GameScreen gameScreen;
    public Display display;
    
    public GameMIDlet(){
        super();
        display = Display.getDisplay(this);
        gameScreen = new GameScreen(this);
    }
    
    public void exit(){
        // notifyDestroyed does not call destroyApp itself, so cleanup runs here first.
        destroyApp(true);
        notifyDestroyed();
    }
    
    
    ///////////////////////////////////////////////
    // Core Application
    ///////////////////////////////////////////////
    
    public void destroyApp(boolean unconditional) {
        System.gc();
        display.setCurrent(null);
    }
    
    public void pauseApp() {
        if (gameScreen.loaderThread != null) {
            // Only the reference is cleared.
            gameScreen.loaderThread = null;
        }
    }
    
    public void startGame(){
        display.setCurrent(gameScreen);
    }

}
