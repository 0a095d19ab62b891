// Stand-in for Fabric Loader: only the game's folder, which the game's start stand-in sets.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private Path gameDir = Path.of("").toAbsolutePath();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return gameDir;
    }

    /** Host: the folder the game runs in, or --gameDir. */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath().normalize();
    }
}
