package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game: its loop, its keys, its screens, and the one holder of the static game data that the
 * other classes read.
 */
public class GameCanvas extends Canvas implements Runnable, Selector {
    public static GameCanvas instance;

    public static final byte TITLE = 0;
    public static final byte SCENE = 1;
    public static final byte BATTLE = 2;
    public static final byte MENU = 3;
    public static final byte CHARGE = 4;

    // ---- static game data ----
    public static String imageSuffix = ".png";
    public static String imageDir = "/";
    public static GameMap map;
    public static int cameraX;
    public static int cameraY;
    public static ActionFile faceAnimation;
    public static Image cursorImage;
    public static Inventory itemBag;
    /** Hero objects, in party order. */
    public static Vector party;
    /** The class record of each party position. */
    public static ItemData[] heroRecords;
    public static ItemData[] heroClasses;
    /** Skill records by id; skills[id + 1] is the next level of skill id. */
    public static Item[] skills;
    public static ItemData2[] potions;
    public static ItemStats[] equipments;
    public static UnitRecord[] quests;
    /** MenuEntry of each quest the party has. */
    public static Vector questList;
    public static GameData[] enemies;
    /** Map object and NPC templates. */
    public static ItemDef[] objects;
    /** The cultivation node templates; buffs[i] is built from animationTypes[i]. */
    public static MonsterTemplate[] animationTypes;
    public static BuffEntry[] buffs;

    // cultivation bonus totals, recomputed by addBuff
    public static int filterIndex;
    public static int stageIndex;
    public static int bossIndex;
    public static int listIndex;
    public static int rewardIndex;
    public static int statTwentyTwo;
    public static int pageTabIndex;
    public static int optionIndex;
    public static int petIndex;
    public static int menuIndex;
    public static int shopIndex;
    public static int bagIndex;
    public static int sceneIndex;
    public static int mapIndex;
    public static int questIndex;
    public static int friendIndex;
    public static int chatIndex;
    public static int statTwelve;
    public static int statThirteen;
    public static int sortIndex;
    public static int healBonus;
    public static int fleeBonus;
    public static int goldBonus;
    public static int expBonus;

    public static boolean chargeEnabled = true;
    public static boolean jadeWorldUnlocked;
    public static String emptyLabel = "空记录";

    // ---- the running game ----
    public byte screen;
    public boolean running;
    public ResourceLoader resources;
    public Menu titleMenu;
    public Menu2 menu;
    public BattleScene battle;
    public ScriptRunner script;
    public byte scriptState;
    /** The party leader, walking on the map. */
    public Hero hero;
    /** The zone guard whose encounter is being fought, or null. */
    public Actor battleGuard;
    public String sceneId;
    public boolean flying;
    public boolean inJadeWorld;
    public boolean scriptToMenu;
    public ScrollReel dialog;
    public Menu saveMenu;
    public boolean[] recordExists = new boolean[3];
    public String[] recordTitles = new String[3];
    public String[] recordTimes = new String[3];
    public int volume = 60;
    /** The text of the message box, or null when none is shown. */
    public TextWrapper message;

    public GameCanvas() {
        instance = this;
        setFullScreenMode(true);
        GameState.setClip(0, 0, 240, 320);
        GameState.initFonts();
        resources = new ResourceLoader("/res.pak");
        loadTables();
        resetGame();
    }

    // ---- the loop ----

    public void run() {
        running = true;
        while (running) {
            long start = System.currentTimeMillis();
            update();
            repaint();
            serviceRepaints();
            long left = 60 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 5 ? left : 5);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    /** One frame of logic: the screen in front reads the latched key, then the key is dropped. */
    public synchronized void update() {
        GraphicsUtil.tick();
        if (message != null) {
            if (isConfirmPressed() || GameState.consumeKey(9, true) || GameState.consumeKey(10, true)) {
                message = null;
            }
        } else {
            switch (screen) {
            case TITLE:
                updateTitle();
                break;
            case SCENE:
                updateScene();
                break;
            case BATTLE:
                battle.update();
                break;
            case MENU:
                menu.handleInput();
                menu.update();
                if (menu.finished) {
                    screen = SCENE;
                    hero.refreshLayout();
                }
                break;
            case CHARGE:
                updateCharge();
                break;
            }
        }
        GameState.clearPrimaryKey();
    }

    protected synchronized void paint(Graphics g) {
        GameState.applyClip(g);
        switch (screen) {
        case TITLE:
            paintTitle(g);
            break;
        case SCENE:
            paintScene(g);
            break;
        case BATTLE:
            battle.paint(g);
            break;
        case MENU:
            menu.paint(g);
            break;
        case CHARGE:
            paintCharge(g);
            break;
        }
        if (message != null) {
            paintMessage(g);
        }
    }

    protected void keyPressed(int keyCode) {
        GameState.setPrimaryKey(keyCode);
        GameState.setSecondaryKey(keyCode);
    }

    protected void keyReleased(int keyCode) {
        GameState.clearSecondaryKey();
    }

    public static boolean isUpPressed() {
        return GameState.consumeKey(0, true) || GameState.consumeKey(13, true);
    }

    public static boolean isDownPressed() {
        return GameState.consumeKey(1, true) || GameState.consumeKey(19, true);
    }

    public static boolean isLeftPressed() {
        return GameState.consumeKey(2, true) || GameState.consumeKey(15, true);
    }

    public static boolean isRightPressed() {
        return GameState.consumeKey(3, true) || GameState.consumeKey(17, true);
    }

    public static boolean isConfirmPressed() {
        return GameState.consumeKey(4, true) || GameState.consumeKey(16, true);
    }

    // ---- tables ----

    /**
     * Reads a table shipped as UTF-8 text: one record a line, fields split by ','. Empty lines and
     * lines starting with '#' are skipped.
     */
    public static String[][] readTable(String path) {
        InputStream in = GameCanvas.class.getResourceAsStream(path);
        String text;
        try {
            text = new String(GraphicsUtil.readAllBytes(in), "UTF-8");
        } catch (IOException e) {
            throw new RuntimeException(path);
        }
        String[] lines = BitmapFont.split(text, '\n');
        Vector rows = new Vector();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.length() > 0 && line.charAt(0) != '#') {
                String[] f = BitmapFont.split(line, ',');
                for (int k = 0; k < f.length; k++) {
                    f[k] = f[k].trim();
                }
                rows.addElement(f);
            }
        }
        String[][] table = new String[rows.size()][];
        rows.copyInto(table);
        return table;
    }

    /** A list field of a table: numbers split by ' ', empty for "-". */
    public static short[] readShorts(String field) {
        if (field.equals("-")) {
            return new short[0];
        }
        String[] parts = BitmapFont.split(field, ' ');
        short[] values = new short[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Short.parseShort(parts[i]);
        }
        return values;
    }

    public static void loadTables() {
        // TODO(issue 2/5): classes, skills, equipment, potions, quests, enemies, cultivation nodes
    }

    public static GameData findBuff(int id) {
        return enemies[id];
    }

    public static Sequence findMapData(int id) {
        return null; // TODO(issue 8)
    }

    // ---- title ----

    public static final String[] titleLabels = { "新游戏", "读取游戏" };

    /** Back to the title list: new game, or load one of the three records. */
    public void resetGame() {
        clearScene();
        screen = TITLE;
        titleMenu = new Menu(titleLabels, 120, GameState.mainFont.getCharHeight() + 5, titleLabels.length,
                GameState.mainFont);
        saveMenu = null;
    }

    void updateTitle() {
        if (saveMenu != null) {
            saveMenu.update();
            if (GameState.consumeKey(10, true)) {
                saveMenu = null;
            } else if (isConfirmPressed() || GameState.consumeKey(9, true)) {
                if (recordExists[saveMenu.getSelected()]) {
                    loadGame(saveMenu.getSelected());
                } else {
                    showMessage("无记录！", (byte) 0, (byte) 0, false);
                }
            }
            return;
        }
        titleMenu.update();
        if (isConfirmPressed() || GameState.consumeKey(9, true)) {
            if (titleMenu.getSelected() == 0) {
                newGame();
            } else {
                readRecords();
                String[] labels = new String[3];
                for (int i = 0; i < 3; i++) {
                    labels[i] = recordExists[i] ? recordTitles[i] + " (" + recordTimes[i] + ")" : emptyLabel;
                }
                saveMenu = new Menu(labels, 190, GameState.mainFont.getCharHeight() + 5, 3, GameState.mainFont);
            }
        }
    }

    void paintTitle(Graphics g) {
        GameState.fillClip(g, 0x1a1030);
        if (saveMenu != null) {
            paintMenu(g, saveMenu, 120, 160 - (saveMenu.getHeight() >> 1), (byte) 0);
        } else {
            paintMenu(g, titleMenu, 120, 200, (byte) 0);
        }
    }

    /** A new party from the class table, an empty bag, fresh cultivation nodes and variables. */
    public void newGame() {
        party = new Vector();
        heroRecords = new ItemData[heroClasses.length];
        for (int i = 0; i < heroClasses.length; i++) {
            heroRecords[i] = heroClasses[i];
            party.addElement(new Hero(heroClasses[i]));
        }
        itemBag = new Inventory();
        itemBag.addTotal(500);
        buffs = new BuffEntry[animationTypes.length];
        for (int i = 0; i < buffs.length; i++) {
            buffs[i] = new BuffEntry(animationTypes[i]);
        }
        addBuff(buffs[0]);
        questList = new Vector();
        ScriptRunner.loadDeclaredVariables();
        jadeWorldUnlocked = false;
        flying = false;
        enterScene("1");
    }

    /** Fills recordExists, recordTitles and recordTimes from the record store. */
    public void readRecords() {
        // TODO(issue 6)
    }

    // ---- scene ----

    /**
     * Leaves the current scene and enters the scene of that id: its map, actors, weather,
     * particles and music, the party leader at the scene's start, then the scene's script.
     */
    public void enterScene(String id) {
        clearScene();
        map = new GameMap(id);
        sceneId = id;
        inJadeWorld = id.equals("148");
        hero = (Hero) party.elementAt(0);
        hero.refreshLayout();
        hero.setPosition(map.startX, map.startY);
        hero.setDirection(map.startDirection);
        hero.updateFrame();
        WeatherEffect.setState(map.weather);
        for (int i = 0; i < map.particleCount; i++) {
            map.particles.addElement(new Particle(i % 3, GraphicsUtil.randomBetween(0, map.width),
                    GraphicsUtil.randomBetween(0, map.height)));
        }
        screen = SCENE;
        updateCamera();
        playMusic();
        if (!map.script.equals("-")) {
            runScript(map.script);
        }
    }

    /** Releases the scene's actors, weather and music. */
    public void clearScene() {
        if (map != null) {
            for (int i = 0; i < map.actors.size(); i++) {
                ((Actor) map.actors.elementAt(i)).releaseSprite();
            }
            map = null;
        }
        WeatherEffect.setState((byte) 0);
        stopMusic();
        sceneId = null;
        inJadeWorld = false;
    }

    void updateScene() {
        boolean scripted = scriptState == 1 || scriptState == 2;
        if (!scripted) {
            if (GameState.consumeKey(9, true)) {
                openMenu(-1);
                return;
            }
            if (GameState.consumeKey(18, true)) {
                openMenu(4);
                return;
            }
            if (GameState.consumeKey(12, true)) {
                ScriptRunner.setVar("fly", flying ? 0 : 1);
                setFlying(!flying);
            }
            if (isConfirmPressed()) {
                talk();
            } else {
                walk();
            }
        } else {
            hero.setState((byte) 0);
        }
        hero.update();
        for (int i = 0; i < map.actors.size(); i++) {
            Actor actor = (Actor) map.actors.elementAt(i);
            actor.update();
            if (!scripted && !actor.visible && actor.overlapsAttack(hero)) {
                startBattle(actor);
                return;
            }
        }
        for (int i = 0; i < map.particles.size(); i++) {
            Particle p = (Particle) map.particles.elementAt(i);
            p.update();
            if (p.dead) {
                map.particles.setElementAt(new Particle(i % 3, GraphicsUtil.randomBetween(0, map.width), map.height), i);
            }
        }
        WeatherEffect.update();
        updateCamera();
    }

    /** The held arrow or 2/4/6/8 turns the leader and walks one step, unless the way is blocked. */
    void walk() {
        int key = GameState.secondaryKey;
        byte dir = -1;
        if (key == 0 || key == 13) {
            dir = 0;
        } else if (key == 1 || key == 19) {
            dir = 1;
        } else if (key == 2 || key == 15) {
            dir = 2;
        } else if (key == 3 || key == 17) {
            dir = 3;
        }
        if (dir < 0) {
            hero.setState((byte) 0);
            return;
        }
        if (hero.direction != dir) {
            hero.setDirection(dir);
        }
        hero.setState((byte) 1);
        hero.updateFrame();
        if (flying || canWalkTo(hero)) {
            hero.moveByOffset();
        }
    }

    /** Runs the script of the first actor in reach that has one, after it turns to the leader. */
    void talk() {
        for (int i = 0; i < map.actors.size(); i++) {
            Actor actor = (Actor) map.actors.elementAt(i);
            if (!actor.visible && !actor.label.equals("-") && hero.inReach(actor)) {
                actor.faceToward(hero);
                actor.updateFrame();
                runScript(actor.label);
                return;
            }
        }
    }

    void updateCamera() {
        cameraX = Math.max(0, Math.min(hero.posX + (hero.frameHeight >> 1) - 120, map.width - 240));
        cameraY = Math.max(0, Math.min(hero.posY + (hero.frameIndex >> 1) - 160, map.height - 320));
    }

    void paintScene(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 240, 320);
        g.drawImage(map.background, -cameraX, -cameraY, 0);
        // nearer actors (lower on the map) are drawn over farther ones
        Vector drawn = new Vector();
        drawn.addElement(hero);
        for (int i = 0; i < map.actors.size(); i++) {
            Actor actor = (Actor) map.actors.elementAt(i);
            int at = 0;
            while (at < drawn.size() && ((Actor) drawn.elementAt(at)).posY <= actor.posY) {
                at++;
            }
            drawn.insertElementAt(actor, at);
        }
        for (int i = 0; i < drawn.size(); i++) {
            ((Actor) drawn.elementAt(i)).render(g, cameraX, cameraY, 0, 0);
            GameState.applyClip(g);
        }
        for (int i = 0; i < map.particles.size(); i++) {
            ((Particle) map.particles.elementAt(i)).render(g, cameraX, cameraY, 0, 0);
        }
        GameState.applyClip(g);
        WeatherEffect.render(g);
        GameState.applyClip(g);
    }

    public void setFlying(boolean fly) {
        flying = fly;
    }

    /**
     * Whether the actor's body, moved by its current step, stays on walkable cells of the map
     * and off every other collidable actor and the party leader.
     */
    public static boolean canWalkTo(Actor a) {
        int x = a.posX + a.offsetX;
        int y = a.posY + a.offsetY;
        if (!map.isFree(x, y, a.frameHeight, a.frameIndex)) {
            return false;
        }
        Actor leader = instance.hero;
        if (a != leader && GraphicsUtil.rectsOverlap(x, y, a.frameHeight, a.frameIndex, leader.posX, leader.posY,
                leader.frameHeight, leader.frameIndex)) {
            return false;
        }
        for (int i = 0; i < map.actors.size(); i++) {
            Actor o = (Actor) map.actors.elementAt(i);
            if (o != a && o.collidable && !o.visible && GraphicsUtil.rectsOverlap(x, y, a.frameHeight, a.frameIndex,
                    o.posX, o.posY, o.frameHeight, o.frameIndex)) {
                return false;
            }
        }
        return true;
    }

    /** A blocked actor turns round and steps back by step pixels where that is free. */
    public static void pushActor(Actor a, int step) {
        int dx = a.offsetX > 0 ? -step : (a.offsetX < 0 ? step : 0);
        int dy = a.offsetY > 0 ? -step : (a.offsetY < 0 ? step : 0);
        if (map.isFree(a.posX + dx, a.posY + dy, a.frameHeight, a.frameIndex)) {
            a.move(dx, dy);
        }
        a.setDirection(GameObject.opposite(a.direction));
        a.setState((byte) 0);
    }

    /** Opens the pause menu on its tab row (page -1) or straight on a page. */
    public void openMenu(int page) {
        if (menu == null) {
            menu = new Menu2();
        }
        if (page < 0) {
            menu.open();
        } else {
            menu.open(page);
        }
        screen = MENU;
    }

    /** A zone guard met the leader: its encounter starts. */
    public void startBattle(Actor guard) {
        battleGuard = guard;
        startBattle((short[]) map.encounters.elementAt(map.actors.indexOf(guard)));
    }

    /** A battle against the enemies of these ids (GameCanvas.enemies). */
    public void startBattle(short[] enemyIds) {
        // TODO(issue 8)
    }

    /** Called by the battle when it is over: 0 won, 1 fled, 2 lost. */
    public void endBattle(byte result) {
        // TODO(issue 8)
    }

    public void runScript(String name) {
        // TODO(issue 4)
    }

    // ---- messages ----

    public void showMessage(String text, byte b1, byte b2, boolean flag) {
        // TODO(issue 4)
    }

    void paintMessage(Graphics g) {
        // TODO(issue 4)
    }

    // ---- scripts (Selector) ----

    public void setValue(byte state) {
        scriptState = state;
    }

    public byte getValue() {
        return scriptState;
    }

    public int indexOf(String[] args, int label) {
        return 0; // TODO(issue 4)
    }

    // ---- cultivation, shop and charge ----

    public static void addBuff(BuffEntry buff) {
        // TODO(issue 7)
    }

    public void openCharge(byte type) {
        // TODO(issue 7)
    }

    void updateCharge() {
        // TODO(issue 7)
    }

    void paintCharge(Graphics g) {
        // TODO(issue 7)
    }

    // ---- system page ----

    public void saveGame(int slot) {
        // TODO(issue 6)
    }

    public void loadGame(int slot) {
        // TODO(issue 6)
    }

    public void playMusic() {
        // TODO(issue 6)
    }

    public void stopMusic() {
        // TODO(issue 6)
    }

    public void drawVolume(Graphics g, int align, int y) {
        // TODO(issue 6)
    }

    public void paintMenu(Graphics g, Menu m, int x, int y, byte align) {
        // TODO(issue 6)
    }

    public static void drawFrame(Graphics g, int x, int y, int w, int h, boolean fancy) {
        // TODO(issue 6)
    }
}
