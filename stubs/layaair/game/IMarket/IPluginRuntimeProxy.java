// Stand-in for the game engine's runtime proxy interface (LayaAir); the stand-in engine asks nothing of it.
package layaair.game.IMarket;

public interface IPluginRuntimeProxy {
}
