package cool.threesixfiveapps.discocamera;

/**
 * One effect in the gallery: its label, its icon (a bundled drawable, or the image file at
 * iconPath when iconResId is negative) and the fragment shader that the renderer runs for it.
 */
final class GalleryItem
{
    String title;
    int iconResId;
    String iconPath;
    String shaderSource;
}
