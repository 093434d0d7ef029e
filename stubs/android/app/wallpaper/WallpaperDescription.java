// Stand-in, for tests only: an empty SDK 36 class that Robolectric 4.18.1's ShadowWallpaperManager
// names and SDK 35 lacks; without it WallpaperManager cannot load under Robolectric.
package android.app.wallpaper;

public class WallpaperDescription {
}
