package unnamed;

import javax.microedition.lcdui.Graphics;

/** The battle: the heroes' and the enemies' Combatants, their turns and the command menu. */
public class BattleScene {
    /** The shared hit, poison, stun, miss, curse and instant-kill overlay. */
    public static ActionFile effectAnim;
    public static int shakeX;
    public static int shakeY;

    public static void startShake(int kind) {
        // TODO(issue 8)
    }

    public static void startFlash(int kind) {
        // TODO(issue 8)
    }

    public void update() {
        // TODO(issue 8)
    }

    public void paint(Graphics g) {
        // TODO(issue 8)
    }
}
