package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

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
    /** The cultivation node templates; buffs[i] is built from nodeTemplates[i]. */
    public static MonsterTemplate[] nodeTemplates;
    public static BuffEntry[] buffs;

    // cultivation bonus totals, recomputed by addBuff
    public static int maxHpBonus;
    public static int maxMpBonus;
    public static int attackBonus;
    public static int magicAttackBonus;
    public static int defenseBonus;
    public static int magicDefenseBonus;
    public static int critBonus;
    public static int dodgeBonus;
    public static int mpCostCut;
    public static int damageReduction;
    public static int physicalDamageBonus;
    public static int magicDamageBonus;
    public static int skillDamageBonus;
    public static int critMultiplierBonus;
    public static int weaponStunBonus;
    public static int weaponPoisonBonus;
    public static int skillStunBonus;
    public static int skillPoisonBonus;
    public static int instantKillBonus;
    public static int statusResistance;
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
    /** The actor held by talk until its script ends, or null. */
    Actor talker;
    /** The zone guard whose encounter is being fought, or null. */
    public Actor battleGuard;
    /** The zone guard just fled from: it starts no battle until the leader is out of its zone. */
    Actor fledGuard;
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
    public String message;
    /** The message's line, scrolling when it is wider than the box. */
    private ScrollingText marquee;
    private byte messageStyle;
    /** Whether dismissing the message resumes the script waiting on it. */
    private boolean messageResumes;

    public GameCanvas() {
        instance = this;
        setFullScreenMode(true);
        GameState.setClip(0, 0, 240, 320);
        GameState.initFonts();
        resources = new ResourceLoader("/res.pak");
        cursorImage = GameState.loadImage("/particle" + imageSuffix);
        faceAnimation = ActionFile.loadFromResource("/action/face.a2",
                new Image[] { GameState.loadImage("/action/face" + imageSuffix) });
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
            marquee.tick();
            if (isConfirmPressed() || GameState.consumeKey(9, true) || GameState.consumeKey(10, true)) {
                message = null;
                if (messageResumes) {
                    script.resumeScript();
                }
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
                    if (scriptToMenu) {
                        scriptToMenu = false;
                        script.resumeScript();
                    }
                }
                break;
            case CHARGE:
                updateCharge();
                break;
            }
        }
        if (script != null) {
            script.tick();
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

    static int readNumber(String field) {
        return Integer.parseInt(field);
    }

    /** The shop ids, equipment ids and the like: a list field as bytes. */
    static byte[] readBytes(String field) {
        short[] values = readShorts(field);
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    /** Reads every table under /data into the static records. */
    public static void loadTables() {
        String[][] t = readTable("/data/classes.txt");
        heroClasses = new ItemData[t.length];
        for (int i = 0; i < t.length; i++) {
            String[] f = t[i];
            ItemData c = new ItemData();
            c.typeCode = (short) readNumber(f[0]);
            c.title = f[1];
            c.subtitle = f[2];
            c.options = BitmapFont.split(f[3], ' ');
            c.iconPath = f[4];
            c.optionLabels = BitmapFont.split(f[5], ' ');
            c.priority = (byte) readNumber(f[6]);
            c.visible = (byte) readNumber(f[7]);
            c.price = (short) readNumber(f[8]);
            c.defense = (short) readNumber(f[9]);
            c.health = (short) readNumber(f[10]);
            c.mana = (short) readNumber(f[11]);
            c.cooldown = (short) readNumber(f[12]);
            c.duration = (short) readNumber(f[13]);
            c.range = (short) readNumber(f[14]);
            c.weight = (short) readNumber(f[15]);
            c.flags = (byte) readNumber(f[16]);
            c.tier = (byte) readNumber(f[17]);
            c.power = (short) readNumber(f[18]);
            c.speed = (short) readNumber(f[19]);
            c.level = (byte) readNumber(f[20]);
            c.element = (byte) readNumber(f[21]);
            c.effectSet = (byte) readNumber(f[22]);
            short[] first = readShorts(f[23]);
            Hero.skillTable[c.typeCode] = new int[first.length];
            for (int k = 0; k < first.length; k++) {
                Hero.skillTable[c.typeCode][k] = first[k];
            }
            String[] rows = BitmapFont.split(f[24], ';');
            c.spawnTable = new short[rows.length][];
            for (int k = 0; k < rows.length; k++) {
                c.spawnTable[k] = readShorts(rows[k].trim());
            }
            heroClasses[i] = c;
        }
        t = readTable("/data/skills.txt");
        skills = new Item[t.length];
        for (int i = 0; i < t.length; i++) {
            String[] f = t[i];
            Item s = new Item();
            s.rank = (short) readNumber(f[0]);
            s.name = f[1];
            s.group = (byte) readNumber(f[2]);
            s.maxLevel = (byte) readNumber(f[3]);
            s.remainingLevels = (byte) readNumber(f[4]);
            s.upgradeCost = readNumber(f[5]);
            s.iconIndex = (byte) readNumber(f[6]);
            s.targetType = (byte) readNumber(f[7]);
            s.power = (short) readNumber(f[8]);
            s.woundPercent = (short) readNumber(f[9]);
            s.healPoints = readNumber(f[10]);
            s.healPercent = (byte) readNumber(f[11]);
            s.stunChance = (byte) readNumber(f[12]);
            s.poisons = (byte) readNumber(f[13]);
            s.instantKill = (byte) readNumber(f[14]);
            s.effectChance = readNumber(f[15]);
            s.revive = readNumber(f[16]) != 0;
            s.cureStun = readNumber(f[17]) != 0;
            s.curePoison = readNumber(f[18]) != 0;
            s.attackBoost = (short) readNumber(f[19]);
            s.defenseBoost = (short) readNumber(f[20]);
            s.isOffensive = readNumber(f[21]) != 0;
            s.magicDamage = (short) readNumber(f[22]);
            s.description = f[23];
            s.tags = BitmapFont.split(f[24], ' ');
            s.startPhase = (byte) readNumber(f[25]);
            s.projectile = readNumber(f[26]) != 0;
            skills[i] = s;
        }
        t = readTable("/data/equipment.txt");
        equipments = new ItemStats[t.length];
        for (int i = 0; i < t.length; i++) {
            String[] f = t[i];
            ItemStats e = new ItemStats();
            e.level = (short) readNumber(f[0]);
            e.name = f[1];
            e.type = (byte) readNumber(f[2]);
            e.price = readNumber(f[3]);
            e.requiredLevel = (short) readNumber(f[4]);
            e.stage = (byte) readNumber(f[5]);
            e.iconIndex = (byte) readNumber(f[6]);
            e.hp = (short) readNumber(f[7]);
            e.mp = (short) readNumber(f[8]);
            e.attackMin = (short) readNumber(f[9]);
            e.attackMax = (short) readNumber(f[10]);
            e.magicAttackMin = (short) readNumber(f[11]);
            e.magicAttackMax = (short) readNumber(f[12]);
            e.defense = (short) readNumber(f[13]);
            e.magicDefense = (short) readNumber(f[14]);
            e.crit = (byte) readNumber(f[15]);
            e.dodge = (byte) readNumber(f[16]);
            e.icon = (byte) readNumber(f[17]);
            e.stun = e.icon;
            e.status = (byte) readNumber(f[18]);
            e.poison = e.status;
            e.slot = (byte) readNumber(f[19]);
            e.shopIds = readBytes(f[20]);
            e.description = f[21];
            equipments[i] = e;
        }
        t = readTable("/data/potions.txt");
        potions = new ItemData2[t.length];
        for (int i = 0; i < t.length; i++) {
            String[] f = t[i];
            ItemData2 p = new ItemData2();
            p.itemId = (short) readNumber(f[0]);
            p.name = f[1];
            p.price = (short) readNumber(f[2]);
            p.hpRestoreFlat = (short) readNumber(f[3]);
            p.hpRestorePercent = (byte) readNumber(f[4]);
            p.mpRestoreFlat = (short) readNumber(f[5]);
            p.mpRestorePercent = (byte) readNumber(f[6]);
            p.bonusMaxHp = (short) readNumber(f[7]);
            p.bonusMaxMp = (short) readNumber(f[8]);
            p.bonusAttack = (byte) readNumber(f[9]);
            p.bonusDefense = (byte) readNumber(f[10]);
            p.bonusMagicAttack = (byte) readNumber(f[11]);
            p.bonusMagicDefense = (byte) readNumber(f[12]);
            p.cureStun = readNumber(f[13]) != 0;
            p.antidote = readNumber(f[14]) != 0;
            p.revive = readNumber(f[15]) != 0;
            p.battleOnly = readNumber(f[16]) != 0;
            p.iconIndex = (byte) readNumber(f[17]);
            p.shopIds = readBytes(f[18]);
            p.description = f[19];
            potions[i] = p;
        }
        t = readTable("/data/quests.txt");
        quests = new UnitRecord[t.length];
        for (int i = 0; i < t.length; i++) {
            quests[i] = new UnitRecord();
            quests[i].id = (short) readNumber(t[i][0]);
            quests[i].name = t[i][1];
            quests[i].description = t[i][2];
        }
        t = readTable("/data/enemies.txt");
        enemies = new GameData[t.length];
        for (int i = 0; i < t.length; i++) {
            String[] f = t[i];
            GameData d = new GameData();
            d.name = f[1];
            d.spriteName = f[2];
            d.frameNames = BitmapFont.split(f[3], ' ');
            d.hp = readNumber(f[4]);
            d.attackMin = readNumber(f[5]);
            d.attackMax = readNumber(f[6]);
            d.magicAttackMin = readNumber(f[7]);
            d.magicAttackMax = readNumber(f[8]);
            d.defense = readNumber(f[9]);
            d.magicDefense = readNumber(f[10]);
            d.dodge = readNumber(f[11]);
            d.crit = readNumber(f[12]);
            d.stun = readNumber(f[13]);
            d.poison = readNumber(f[14]);
            d.boss = readNumber(f[15]) != 0;
            d.damageMultiplier = readNumber(f[16]);
            d.hpPerLevel = readNumber(f[17]);
            d.attackPerLevel = readNumber(f[18]);
            d.magicAttackPerLevel = readNumber(f[19]);
            d.magicDefensePerLevel = readNumber(f[20]);
            d.defensePerLevel = readNumber(f[21]);
            d.exp = readNumber(f[22]);
            d.gold = readNumber(f[23]);
            d.level = readNumber(f[24]);
            d.drops = readShorts(f[25]);
            enemies[i] = d;
        }
        t = readTable("/data/objects.txt");
        objects = new ItemDef[t.length];
        for (int i = 0; i < t.length; i++) {
            ItemDef d = new ItemDef();
            d.kind = readNumber(t[i][0]);
            d.baseRange = readNumber(t[i][1]);
            d.collisionSize = readNumber(t[i][2]);
            d.spriteName = t[i][3];
            d.frameNames = BitmapFont.split(t[i][4], ' ');
            objects[i] = d;
        }
        t = readTable("/data/nodes.txt");
        nodeTemplates = new MonsterTemplate[t.length];
        for (int i = 0; i < t.length; i++) {
            String[] f = t[i];
            MonsterTemplate m = new MonsterTemplate();
            m.id = (short) readNumber(f[0]);
            m.name = f[1];
            m.kind = (byte) readNumber(f[2]);
            m.hp = (short) readNumber(f[3]);
            m.respawnTime = (short) readNumber(f[4]);
            m.count = (byte) readNumber(f[5]);
            if (!f[6].equals("-")) {
                String[] rows = BitmapFont.split(f[6], ';');
                m.drops = new short[rows.length][];
                for (int k = 0; k < rows.length; k++) {
                    m.drops[k] = readShorts(rows[k].trim());
                }
            }
            m.iconIndex = (byte) readNumber(f[7]);
            setNodeEffect(m, readNumber(f[8]), readNumber(f[9]));
            m.description = f[10];
            nodeTemplates[i] = m;
        }
    }

    /** Sets one per-level effect of a cultivation node, numbered as in /data/nodes.txt. */
    static void setNodeEffect(MonsterTemplate m, int effect, int amount) {
        switch (effect) {
        case 0: m.attack = (short) amount; break;
        case 1: m.defense = (short) amount; break;
        case 2: m.exp = (short) amount; break;
        case 3: m.speed = (byte) amount; break;
        case 4: m.element = (byte) amount; break;
        case 5: m.spriteSet = (byte) amount; break;
        case 6: m.skillId = (short) amount; break;
        case 7: m.level = (byte) amount; break;
        case 8: m.rank = (byte) amount; break;
        case 9: m.aiType = (byte) amount; break;
        case 10: m.attackRange = (byte) amount; break;
        case 11: m.magicDefense = (byte) amount; break;
        case 12: m.magicAttack = (byte) amount; break;
        case 13: m.height = (byte) amount; break;
        case 14: m.dropRate = (byte) amount; break;
        case 15: m.flags = (byte) amount; break;
        case 16: m.gold = (short) amount; break;
        case 17: m.maxHp = (short) amount; break;
        case 18: m.maxMp = (short) amount; break;
        case 19: m.magicAttackBonus = (short) amount; break;
        case 20: m.mp = (short) amount; break;
        case 21: m.magicDefenseBonus = (short) amount; break;
        case 22: m.groupId = (byte) amount; break;
        default: m.tier = (byte) amount; break;
        }
    }

    public static GameData findEnemy(int id) {
        return enemies[id];
    }

    /** No enemy has an action sequence (nothing reads EquipSlot.animation), so there is none to find. */
    public static Sequence findSequence(int id) {
        return null;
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
        readRecords();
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
            paintMenu(g, saveMenu, 120 - (saveMenu.getWidth() >> 1), 160 - (saveMenu.getHeight() >> 1), (byte) 0);
        } else {
            paintMenu(g, titleMenu, 120 - (titleMenu.getWidth() >> 1), 200, (byte) 0);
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
        buffs = new BuffEntry[nodeTemplates.length];
        for (int i = 0; i < buffs.length; i++) {
            buffs[i] = new BuffEntry(nodeTemplates[i]);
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
        for (int i = 0; i < 3; i++) {
            recordExists[i] = false;
            try {
                RecordStore store = RecordStore.openRecordStore("save" + i, false);
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
                store.closeRecordStore();
                recordTitles[i] = in.readUTF();
                recordTimes[i] = in.readUTF();
                recordExists[i] = true;
            } catch (RecordStoreNotFoundException e) {
                // an empty slot
            } catch (Exception e) {
                GraphicsUtil.printException(e);
            }
        }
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
                if (actor != fledGuard) {
                    startBattle(actor);
                    return;
                }
            } else if (actor == fledGuard) {
                fledGuard = null;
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

    /**
     * Runs the script of the first actor in reach that has one. The actor is held still (a passive
     * one turned to the leader) until that script ends.
     */
    void talk() {
        for (int i = 0; i < map.actors.size(); i++) {
            Actor actor = (Actor) map.actors.elementAt(i);
            if (!actor.visible && !actor.label.equals("-") && hero.inReach(actor)) {
                actor.startFleeing(hero);
                talker = actor;
                runScript(actor.label);
                return;
            }
        }
    }

    void updateCamera() {
        cameraX = Math.max(0, Math.min(hero.posX + (hero.bodyWidth >> 1) - 120, map.width - 240));
        cameraY = Math.max(0, Math.min(hero.posY + (hero.bodyHeight >> 1) - 160, map.height - 320));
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
        if (!map.isFree(x, y, a.bodyWidth, a.bodyHeight)) {
            return false;
        }
        Actor leader = instance.hero;
        if (a != leader && GraphicsUtil.rectsOverlap(x, y, a.bodyWidth, a.bodyHeight, leader.posX, leader.posY,
                leader.bodyWidth, leader.bodyHeight)) {
            return false;
        }
        for (int i = 0; i < map.actors.size(); i++) {
            Actor o = (Actor) map.actors.elementAt(i);
            if (o != a && o.collidable && !o.visible && GraphicsUtil.rectsOverlap(x, y, a.bodyWidth, a.bodyHeight,
                    o.posX, o.posY, o.bodyWidth, o.bodyHeight)) {
                return false;
            }
        }
        return true;
    }

    /** A blocked actor turns round and steps back by step pixels where that is free. */
    public static void pushActor(Actor a, int step) {
        int dx = a.offsetX > 0 ? -step : (a.offsetX < 0 ? step : 0);
        int dy = a.offsetY > 0 ? -step : (a.offsetY < 0 ? step : 0);
        if (map.isFree(a.posX + dx, a.posY + dy, a.bodyWidth, a.bodyHeight)) {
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
        battle = new BattleScene(enemyIds);
        screen = BATTLE;
    }

    /**
     * Called by the battle when it is over: 0 won, 1 fled, 2 lost. A loss goes back to the title.
     * Otherwise the scene comes back: a beaten zone guard is hidden, and after a flight the leader
     * steps back (undoing its last step) and the guard, which may walk on, lets it leave its zone.
     * A script waiting on the battle goes on.
     */
    public void endBattle(byte result) {
        battle = null;
        Actor guard = battleGuard;
        battleGuard = null;
        if (result == 2) {
            resetGame();
            return;
        }
        screen = SCENE;
        if (guard != null) {
            if (result == 0) {
                guard.visible = true;
            } else {
                hero.move(-hero.moveDx, -hero.moveDy);
                fledGuard = guard;
            }
        }
        if (scriptState == 2) {
            script.resumeScript();
        }
    }

    /** Runs the script /s/name from its first line, with a runner of its own. */
    public void runScript(String name) {
        script = new ScriptRunner(this);
        script.loadScript("/s/" + name);
    }

    // ---- messages ----

    /**
     * Shows a one-line message over every screen until a confirm or soft key dismisses it. Style
     * is the BitmapFont style (0 plain, else outlined); b2 is not used. With resume set,
     * dismissing it resumes the script waiting on it.
     */
    public void showMessage(String text, byte style, byte b2, boolean resume) {
        message = text;
        marquee = new ScrollingText(text, 200, 2);
        marquee.start();
        messageStyle = style;
        messageResumes = resume;
    }

    void paintMessage(Graphics g) {
        int h = GameState.mainFont.getCharHeight();
        drawFrame(g, 8, 300 - h, 224, h + 12, false);
        marquee.draw(g, 20, 306 - h, 0xFFFFFF, 0, messageStyle, GameState.mainFont);
        GameState.applyClip(g);
    }

    // ---- scripts (Selector) ----

    public void setRunState(byte state) {
        scriptState = state;
        if (state == 3 && talker != null) {
            talker.stop();
            talker = null;
        }
    }

    public byte getRunState() {
        return scriptState;
    }

    /*
     * Script commands, x<label>(args); ids index the tables, actor the scene's map.actors:
     * x7("text") message | x8(n) gold, n < 0 takes | x9(id, n) equipment | xA(id, n) potion |
     * xB(id) add quest | xC(id, ...) battle with these enemies | xD(type, shopOnly) shop |
     * xE() cultivation page | xF(0-3) weather | x10() unlock the jade world |
     * x11(actor, dx, dy, ticks) move by dx, dy a tick | x12(actor, x, y, ticks) tween to x, y
     * (a wanderer follows neither) | x13(actor, emote, 0 kept / 1 once) emote |
     * x14("id") enter scene (ends the script).
     * A message, shop, cultivation page or battle is followed by x6(0), which goes on once it is over.
     */
    public int runCommand(String[] args, int label) {
        switch (label) {
        case 0x7:
            showMessage(ScriptRunner.getString(args, 0), (byte) 1, (byte) 0, true);
            break;
        case 0x8:
            itemBag.addTotal(ScriptRunner.getInt(args, 0));
            break;
        case 0x9:
            itemBag.addEffect(equipments[ScriptRunner.getInt(args, 0)], ScriptRunner.getInt(args, 1));
            break;
        case 0xA:
            itemBag.addItem(potions[ScriptRunner.getInt(args, 0)], ScriptRunner.getInt(args, 1));
            break;
        case 0xB:
            questList.addElement(new MenuEntry(quests[ScriptRunner.getInt(args, 0)]));
            break;
        case 0xC:
            short[] ids = new short[args.length];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = (short) ScriptRunner.getInt(args, i);
            }
            startBattle(ids);
            break;
        case 0xD:
            if (menu == null) {
                menu = new Menu2();
            }
            menu.openShop(ScriptRunner.getInt(args, 0), ScriptRunner.getBoolean(args, 1));
            screen = MENU;
            scriptToMenu = true;
            break;
        case 0xE:
            openMenu(8);
            scriptToMenu = true;
            break;
        case 0xF:
            WeatherEffect.setState((byte) ScriptRunner.getInt(args, 0));
            break;
        case 0x10:
            jadeWorldUnlocked = true;
            break;
        case 0x11:
            scriptActor(args).startMove(ScriptRunner.getInt(args, 1), ScriptRunner.getInt(args, 2),
                    ScriptRunner.getInt(args, 3));
            break;
        case 0x12:
            scriptActor(args).startTween(ScriptRunner.getInt(args, 1), ScriptRunner.getInt(args, 2),
                    ScriptRunner.getInt(args, 3));
            break;
        case 0x13:
            scriptActor(args).startEffect((byte) ScriptRunner.getInt(args, 1), ScriptRunner.getInt(args, 2));
            break;
        case 0x14:
            script.finish();
            enterScene(ScriptRunner.getString(args, 0));
            break;
        }
        return 0;
    }

    private Actor scriptActor(String[] args) {
        return (Actor) map.actors.elementAt(ScriptRunner.getInt(args, 0));
    }

    // ---- cultivation, shop and charge ----

    /**
     * Recomputes every cultivation bonus total as the sum over the nodes of level x the node's
     * per-level amount (the field BuffEntry.describe names), then every hero's stats. The totals
     * are rebuilt from the levels, so a node raised by several levels at once counts in full.
     */
    public static void addBuff(BuffEntry buff) {
        maxHpBonus = maxMpBonus = attackBonus = magicAttackBonus = defenseBonus = magicDefenseBonus = critBonus = 0;
        dodgeBonus = mpCostCut = damageReduction = physicalDamageBonus = magicDamageBonus = skillDamageBonus = critMultiplierBonus = weaponStunBonus = 0;
        weaponPoisonBonus = skillStunBonus = skillPoisonBonus = instantKillBonus = statusResistance = 0;
        healBonus = fleeBonus = goldBonus = expBonus = 0;
        for (int i = 0; i < buffs.length; i++) {
            MonsterTemplate t = buffs[i].template;
            int level = buffs[i].level;
            maxHpBonus += level * t.gold;
            maxMpBonus += level * t.maxHp;
            attackBonus += level * t.maxMp;
            magicAttackBonus += level * t.magicAttackBonus;
            defenseBonus += level * t.mp;
            magicDefenseBonus += level * t.magicDefenseBonus;
            critBonus += level * t.groupId;
            dodgeBonus += level * t.tier;
            mpCostCut += level * t.spriteSet;
            damageReduction += level * t.attack;
            physicalDamageBonus += level * t.defense;
            magicDamageBonus += level * t.exp;
            skillDamageBonus += level * t.aiType;
            critMultiplierBonus += level * t.dropRate;
            weaponStunBonus += level * t.rank;
            weaponPoisonBonus += level * t.level;
            skillStunBonus += level * t.attackRange;
            skillPoisonBonus += level * t.skillId;
            instantKillBonus += level * t.height;
            statusResistance += level * t.flags;
            healBonus += level * t.speed;
            fleeBonus += level * t.element;
            goldBonus += level * t.magicDefense;
            expBonus += level * t.magicAttack;
        }
        for (int i = 0; i < party.size(); i++) {
            ((Hero) party.elementAt(i)).recalcStats();
        }
    }

    /** The screen the charge screen returns to. */
    private byte chargeReturn;
    /** The product the charge screen asks the billing service for. */
    private byte chargeType;

    /** Opens the charge screen (buying gold) in front of the current screen, which it returns to. */
    public void openCharge(byte type) {
        chargeType = type;
        chargeReturn = screen;
        screen = CHARGE;
    }

    /**
     * Confirm (fire, 5 or the left soft key) asks the operator's billing service and reports its
     * refusal; back (the right soft key) returns without asking.
     */
    void updateCharge() {
        if (isConfirmPressed() || GameState.consumeKey(9, true)) {
            screen = chargeReturn;
            if (!BillingService.pay(chargeType)) {
                showMessage("购买失败", (byte) 0, (byte) 0, false);
            }
        } else if (GameState.consumeKey(10, true)) {
            screen = chargeReturn;
        }
    }

    void paintCharge(Graphics g) {
        BitmapFont font = GameState.mainFont;
        int h = font.getCharHeight();
        GameState.fillClip(g, 0);
        drawFrame(g, 40, 150 - (h >> 1), 160, h + 20, true);
        font.drawStringOutlined(g, "购买金钱", 120 - (font.getStringWidth("购买金钱") >> 1), 160 - (h >> 1), 0xFFFFFF, 0,
                (byte) 2);
        font.drawStringOutlined(g, "确定", 4, 316 - h, 0xFFFFFF, 0, (byte) 2);
        font.drawStringOutlined(g, "返回", 236 - font.getStringWidth("返回"), 316 - h, 0xFFFFFF, 0, (byte) 2);
    }

    // ---- system page ----

    /** The scene's music while it plays, or null. */
    Player player;

    static final int[] menuColors = { 0xFFFFFF, 0, 2 };
    static final int[] menuSelectedColors = { 0xFFD572, 0, 2 };

    /**
     * Writes the game into record store "save" + slot. Record 1 is the slot's title (leader and
     * level) and time; record 2 the game: scene, leader position and direction, jade world and
     * flying flags, gold, the party (class, level, xp, hp/mp, bonuses, equipment and skill ids),
     * the bag (potion and equipment id/count pairs), cultivation levels, quests and the script
     * variables.
     */
    public void saveGame(int slot) {
        try {
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(head);
            out.writeUTF(hero.level.title + " " + hero.currentLevel + "级");
            Calendar now = Calendar.getInstance();
            int minute = now.get(Calendar.MINUTE);
            out.writeUTF((now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH) + " "
                    + now.get(Calendar.HOUR_OF_DAY) + (minute < 10 ? ":0" : ":") + minute);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            out = new DataOutputStream(body);
            out.writeUTF(sceneId);
            out.writeInt(hero.posX);
            out.writeInt(hero.posY);
            out.writeByte(hero.direction);
            out.writeBoolean(jadeWorldUnlocked);
            out.writeBoolean(flying);
            out.writeInt(itemBag.total);
            out.writeInt(party.size());
            for (int i = 0; i < party.size(); i++) {
                Hero h = (Hero) party.elementAt(i);
                out.writeInt(heroRecords[i].typeCode);
                out.writeInt(h.currentLevel);
                out.writeInt(h.xp);
                out.writeInt(h.xpNeeded);
                out.writeInt(h.hp);
                out.writeInt(h.mp);
                out.writeInt(h.bonusHp);
                out.writeInt(h.bonusMp);
                out.writeInt(h.bonusAttack);
                out.writeInt(h.bonusDefense);
                out.writeInt(h.bonusMagicAttack);
                out.writeInt(h.bonusMagicDefense);
                for (int k = 0; k < h.items.length; k++) {
                    out.writeInt(h.items[k] == null ? -1 : h.items[k].level);
                }
                out.writeInt(h.activeSkills.size());
                for (int k = 0; k < h.activeSkills.size(); k++) {
                    out.writeInt(((Item) h.activeSkills.elementAt(k)).rank);
                }
            }
            writeInts(out, itemBag.toItemArray());
            writeInts(out, itemBag.toEffectArray());
            for (int i = 0; i < buffs.length; i++) {
                out.writeInt(buffs[i].level);
                out.writeByte(buffs[i].status);
            }
            out.writeInt(questList.size());
            for (int i = 0; i < questList.size(); i++) {
                MenuEntry quest = (MenuEntry) questList.elementAt(i);
                out.writeInt(quest.item.id);
                out.writeByte(quest.index);
            }
            Object[] vars = ScriptRunner.dumpVars();
            out.writeInt(vars == null ? 0 : vars.length / 2);
            for (int i = 0; vars != null && i < vars.length; i += 2) {
                out.writeUTF((String) vars[i]);
                out.writeInt(((Integer) vars[i + 1]).intValue());
            }
            try {
                RecordStore.deleteRecordStore("save" + slot);
            } catch (RecordStoreNotFoundException e) {
                // the slot was empty
            }
            RecordStore store = RecordStore.openRecordStore("save" + slot, true);
            store.addRecord(head.toByteArray(), 0, head.size());
            store.addRecord(body.toByteArray(), 0, body.size());
            store.closeRecordStore();
        } catch (Exception e) {
            GraphicsUtil.printException(e);
        }
        readRecords();
    }

    /** An int array as its length and its values; null (an empty bag) as length 0. */
    static void writeInts(DataOutputStream out, int[] values) throws IOException {
        out.writeInt(values == null ? 0 : values.length);
        for (int i = 0; values != null && i < values.length; i++) {
            out.writeInt(values[i]);
        }
    }

    /**
     * Rebuilds the game saved in that slot (layout at saveGame) and resumes it: the saved scene
     * is entered and the leader put back where it stood. This also takes the canvas out of the
     * menu or the title.
     */
    public void loadGame(int slot) {
        try {
            RecordStore store = RecordStore.openRecordStore("save" + slot, false);
            DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(2)));
            store.closeRecordStore();
            String id = in.readUTF();
            int x = in.readInt();
            int y = in.readInt();
            byte direction = in.readByte();
            jadeWorldUnlocked = in.readBoolean();
            flying = in.readBoolean();
            itemBag = new Inventory();
            itemBag.addTotal(in.readInt());
            party = new Vector();
            heroRecords = new ItemData[in.readInt()];
            for (int i = 0; i < heroRecords.length; i++) {
                heroRecords[i] = heroClasses[in.readInt()];
                Hero h = new Hero(heroRecords[i]);
                h.setLevel(in.readInt());
                h.xp = in.readInt();
                h.xpNeeded = in.readInt();
                int hp = in.readInt();
                int mp = in.readInt();
                h.bonusHp = in.readInt();
                h.bonusMp = in.readInt();
                h.bonusAttack = in.readInt();
                h.bonusDefense = in.readInt();
                h.bonusMagicAttack = in.readInt();
                h.bonusMagicDefense = in.readInt();
                for (int k = 0; k < h.items.length; k++) {
                    int item = in.readInt();
                    h.items[k] = item < 0 ? null : equipments[item];
                }
                h.activeSkills.removeAllElements();
                for (int k = in.readInt(); k > 0; k--) {
                    h.activeSkills.addElement(skills[in.readInt()]);
                }
                h.recalcStats();
                h.hp = hp;
                h.mp = mp;
                party.addElement(h);
            }
            for (int k = in.readInt(); k > 0; k -= 2) {
                itemBag.addItem(potions[in.readInt()], in.readInt());
            }
            for (int k = in.readInt(); k > 0; k -= 2) {
                itemBag.addEffect(equipments[in.readInt()], in.readInt());
            }
            buffs = new BuffEntry[nodeTemplates.length];
            for (int i = 0; i < buffs.length; i++) {
                buffs[i] = new BuffEntry(nodeTemplates[i]);
                buffs[i].level = (short) in.readInt();
                buffs[i].status = in.readByte();
                buffs[i].updateCost();
            }
            addBuff(buffs[0]);
            questList = new Vector();
            for (int k = in.readInt(); k > 0; k--) {
                MenuEntry quest = new MenuEntry(quests[in.readInt()]);
                quest.index = in.readByte();
                questList.addElement(quest);
            }
            ScriptRunner.loadDeclaredVariables();
            for (int k = in.readInt(); k > 0; k--) {
                ScriptRunner.setVar(in.readUTF(), in.readInt());
            }
            enterScene(id);
            hero.setPosition(x, y);
            hero.setDirection(direction);
            hero.updateFrame();
            updateCamera();
        } catch (Exception e) {
            GraphicsUtil.printException(e);
        }
    }

    /**
     * Plays the scene's music in a loop at the volume (none at 0). Without a sound device the
     * game goes on silent.
     */
    public void playMusic() {
        stopMusic();
        if (volume == 0) {
            return;
        }
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(map.music), "audio/midi");
            player.realize();
            ((VolumeControl) player.getControl("VolumeControl")).setLevel(volume);
            player.setLoopCount(-1);
            player.start();
        } catch (Exception e) {
            // no sound device: no music
        }
    }

    public void stopMusic() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
                // it was not playing
            }
            player.close();
            player = null;
        }
    }

    /**
     * The volume control at y: a frame holding 音量 and five cells, lit up to volume / 20.
     * align Graphics.HCENTER centres it on the screen, anything else puts it at the left edge.
     */
    public void drawVolume(Graphics g, int align, int y) {
        int w = 160;
        int h = GameState.mainFont.getCharHeight() + 20;
        int x = align == Graphics.HCENTER ? 240 - w >> 1 : 0;
        GameState.applyClip(g);
        drawFrame(g, x, y, w, h, false);
        GameState.mainFont.drawStringOutlined(g, "音量", x + 10, y + 10, 0xFFFFFF, 0, (byte) 2);
        int cellX = x + 20 + GameState.mainFont.getStringWidth("音量");
        for (int i = 0; i < 5; i++) {
            g.setColor(i < volume / 20 ? 0xFFD572 : 0x4A1C00);
            g.fillRect(cellX + i * 20, y + 10, 14, h - 20);
        }
    }

    /** Paints a list at (x, y) in the canvas's colours, the selected row in gold; align as Menu.paint. */
    public void paintMenu(Graphics g, Menu m, int x, int y, byte align) {
        m.paint(g, x, y, menuColors, menuSelectedColors, align);
    }

    /** A brown box with a light rim; fancy adds a dark rim inside it. */
    public static void drawFrame(Graphics g, int x, int y, int w, int h, boolean fancy) {
        GraphicsUtil.drawBox(g, x, y, w, h, 0x803800, 0xEDDA83, true);
        if (fancy) {
            g.setColor(0x4A1C00);
            g.drawRect(x + 2, y + 2, w - 5, h - 5);
        }
    }
}
