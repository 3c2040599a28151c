public class GameEngine {

	// Set to non-zero to end the game loop
	public static int exitState = 0;
}
