/*
 * Returns min plus a random value modulo the span, seeding a new Random on each call from the
 * clock times a counter that cycles up to 1000.
 */
import java.util.Random;

public class RandomUtil {

    private static int seedCounter = 0;

    static final int randomRange(int min, int max) {
        int value;
        Random random;

        value = 0;
        random = new Random((seedCounter + 1) * (int) System.currentTimeMillis());

        if (seedCounter < 1000) {
            seedCounter += 1;
        } else {
            seedCounter = 0;
        }

        value = random.nextInt();
        if (value < 0) value = -value;

        return min + (value % (max - min));
    }
}
