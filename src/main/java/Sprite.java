import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A picture cut from a horizontal strip of equal cells, with a position, a speed and a hit box.
 * frames[i] is {x in the strip, y in the strip, width, height}, and callers may change the cells.
 */
public class Sprite {

    public Image image;
    public int[][] frames;
    public int frame;
    public int x;
    public int y;
    public int speedX;
    public int speedY;
    /**
     * A free value for the caller.
     */
    public int tag;
    /**
     * move() changes the position only while this is true.
     */
    public boolean moving = true;
    /**
     * The hit box is offset hitX, hitY inside the sprite. A width or height of 0 takes the
     * current cell's.
     */
    public int hitX;
    public int hitY;
    public int hitWidth;
    public int hitHeight;

    public Sprite(Image image, int frameCount) {
        this.image = image;
        int cellWidth = image.getWidth() / frameCount;
        frames = new int[frameCount][];
        for (int i = 0; i < frameCount; ++i) {
            frames[i] = new int[] {i * cellWidth, 0, cellWidth, image.getHeight()};
        }
    }

    /**
     * Draws the current cell at x, y and nothing outside it, then restores the caller's clip.
     */
    public void draw(Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.clipRect(x, y, frames[frame][2], frames[frame][3]);
        g.drawImage(image, x - frames[frame][0], y - frames[frame][1], Graphics.TOP | Graphics.LEFT);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public void move() {
        if (moving) {
            x += speedX;
            y += speedY;
        }
    }

    /**
     * True where the two hit boxes overlap.
     */
    public boolean hits(Sprite other) {
        int left = x + hitX;
        int top = y + hitY;
        int right = left + (hitWidth > 0 ? hitWidth : frames[frame][2]);
        int bottom = top + (hitHeight > 0 ? hitHeight : frames[frame][3]);
        int otherLeft = other.x + other.hitX;
        int otherTop = other.y + other.hitY;
        int otherRight = otherLeft + (other.hitWidth > 0 ? other.hitWidth : other.frames[other.frame][2]);
        int otherBottom = otherTop + (other.hitHeight > 0 ? other.hitHeight : other.frames[other.frame][3]);
        return left < otherRight && otherLeft < right && top < otherBottom && otherTop < bottom;
    }
}
