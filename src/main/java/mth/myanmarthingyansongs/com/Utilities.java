/*
 * Formats playback positions as clock text and converts between positions and a 0 to 100 seek bar
 * scale. Every division truncates.
 */
package mth.myanmarthingyansongs.com;

/**
 * Time and progress arithmetic for the player's labels and seek bar.
 */
public class Utilities {

    /**
     * Function to convert milliseconds time to timer format
     * m:ss, or h:mm:ss once there are hours
     * */
    public String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / (1000 * 60 * 60);
        long minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60);
        // Example: 3723000 ms gives hours 1, minutes 2 and seconds 3, so the output is "1:02:03".
        // Likewise 9999 ms gives "0:09".
        long seconds = (milliseconds % (1000 * 60)) / 1000;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /**
     * Function to get the whole percentage of the song played, 0 to 100
     * */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        // Example: 65500 of 200000 gives 32, because 32.75 is truncated. A totalDuration of 0
        // throws ArithmeticException.
        return (int) (currentDuration * 100 / totalDuration);
    }

    /**
     * Function to change a progress of 0 to 100 to the position in milliseconds
     * */
    public int progressToTimer(int progress, int totalDuration) {
        // The long cast keeps progress times duration from overflowing int before the division by
        // 100. Example: 25 of 200000 gives 50000.
        return (int) ((long) progress * totalDuration / 100);
    }
}
