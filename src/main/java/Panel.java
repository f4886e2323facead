import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * One sound effect, loaded from "/" + name + ".mid" and replayed from its start on each play().
 */
public class Panel {

    /**
     * Turned on and off on the sound settings page.
     */
    public static boolean soundOn = true;
    private String name;
    Player player;

    public Panel(String name) {
        this.name = name;
        load();
    }

    private void load() {
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(new StringBuffer("/").append(name).append(".mid").toString()),
                    "audio/midi");
            player.realize();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void play() {
        if (!soundOn) {
            return;
        }
        try {
            // MicroEmulator closes a MIDI player at the end of its track, so a closed one is
            // loaded again.
            if (player.getState() == Player.CLOSED) {
                load();
            }
            player.stop();
            player.setMediaTime(0);
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
