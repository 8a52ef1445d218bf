/*
 * Receives the game whose install button was tapped without a failed task.
 */
package app.games;

import org.dratelin.vrapp.models.Game;

public interface GameCallback {
    void onGameChosen(Game game);
}
