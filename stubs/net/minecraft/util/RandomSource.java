// Stand-in for Minecraft: a seeded random number source.
package net.minecraft.util;

import java.util.Random;

public interface RandomSource {
    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return random::nextInt;
    }

    int nextInt();
}
