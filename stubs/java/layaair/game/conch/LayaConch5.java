// Stand-in for the LayaAir runtime (layaair.game.conch.LayaConch5): only the preview switch the
// game sets.
package layaair.game.conch;

public class LayaConch5 {
    public static boolean showCustomPreview = false;
}
