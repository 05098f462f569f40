/*
 * Builds a GameDriver that prints to standard output, then either plays the script system property
 * or waits for the main menu, and in both cases prints the scene it ends on.
 */
package com.cymemex.beans.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.cymemex.beans.GameDriver;
import com.cymemex.beans.mainMenu.MainMenuScene;

/**
 * The start: runs the game from its launcher under Robolectric and plays the script given as
 * -Dscript="wait 5; tap 400 240; ..." (see README), printing what the player sees. Without a
 * script it runs until the main menu shows and prints it. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	@Test
	public void play() {
		GameDriver game = new GameDriver(System.out);
		String script = System.getProperty("script", "");
		if (script.trim().isEmpty()) {
			// At most twenty half-second waits, ten seconds of game time; the scene is printed
			// even if the menu never showed.
			for (int i = 0; i < 20 && !(game.scene() instanceof MainMenuScene); i++) game.waitFor(0.5f);
		} else {
			game.play(script);
		}
		System.out.println("at the end:");
		game.printScene();
	}
}
