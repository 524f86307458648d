/*
 * Models one fighter in a battle: the player side (side 0) is built from a Hero, and the enemy
 * side (side 1) is built from an EquipSlot's enemy type and scaled by level. attack() rolls damage
 * and status effects against another Combatant, and records the outcome in that target's
 * damageTaken, recoil, displayHp, popups and state. The animation state picks a clip through
 * animIndex; advanceFrame steps through it and calls decideState when the clip ends. The per-turn
 * tick methods count down status timers, and render draws the sprite, the enemy health bar and the
 * effect animations taken from BattleScene.effectAnim. Images and animation files are shared
 * through GameState.imageCache.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Combatant {
  public ItemData config;
  public Hero hero;
  public GameData unitType;
  public byte side;
  /**
   * Combatant that placeAfterTarget and advanceAttack read from; both dereference it, and only
   * advanceAttack checks it for null.
   */
  Combatant target;
  public ActionFile animSet;
  public SlotTable clip;
  public TileLayer frame;
  public int animIndex;
  public int frameTime;
  public int frameIndex;
  public boolean selected;
  public byte verticalOffset;
  public byte horizontalOffset;
  public boolean frozen;
  boolean visible;
  boolean dead;
  boolean finished;
  public int damageTaken;
  boolean boss;
  public int bonusDamage;
  boolean stunned;
  boolean flipped;
  boolean guarding;
  boolean retreating;
  public int pendingHits;
  public int attackCount;
  /**
   * Animation state that picks the clip. takeDamage sets 5 when hp reaches zero, attack() sets 4
   * on a target it hits, decideState sets 6 for a low-hp player, and 1 to 3 are the states that
   * isAttackFrame accepts.
   */
  public int state;
  public byte facing;
  /**
   * Variant offset added to the animation index of the current state
   */
  public byte stateVariant;
  public int homeX;
  public int homeY;
  public int posX;
  public int posY;
  public int spriteWidth;
  public int spriteHeight;
  /**
   * Damage amount that updateFlash drains back to zero once the flash ends; attack() caps it at
   * the target's hp.
   */
  public int recoil;
  public int tintR;
  public int tintG;
  public int tintB;
  public boolean flashing;
  public boolean fadingOut;
  /**
   * Hp value shown by the health bar; attack() and applyPoison lower it directly, separately from
   * hp.
   */
  public int displayHp;
  public int level;
  public int hp;
  public int maxHp;
  public int mp;
  public int maxMp;
  public int attackMin;
  public int attackMax;
  public int magicAttackMin;
  public int magicAttackMax;
  public int defense;
  public int magicDefense;
  public int critRate;
  public int dodgeRate;
  public int stunRate;
  public int poisonRate;
  public int instantKillRate;
  public int armor;
  public int damageMultiplier;
  public int bonusPower;
  public int bonusDefense;
  public int bonusCrit;
  public int bonusDodge;
  /**
   * Lower bound of the damage rolled each turn by the lingering effect
   */
  public int poisonMin;
  /**
   * Upper bound of the damage rolled each turn by the lingering effect
   */
  public int poisonMax;
  /**
   * Type of the last popup added
   */
  public int popupKind;
  boolean removed;
  boolean inactive;
  /**
   * Index of the next popup slot; updatePopups resets it to 0 once the newest popup has expired.
   */
  public int popupCount;
  /**
   * Remaining lifetime timer for each popup
   */
  public int[] popupTimers = new int[50];
  /**
   * Horizontal drift amount per tick
   */
  public int[] popupDriftX = new int[50];
  /**
   * Current vertical velocity
   */
  public int[] popupVelY = new int[50];
  /**
   * Current X position
   */
  public int[] popupX = new int[50];
  /**
   * Current Y position
   */
  public int[] popupY = new int[50];
  /**
   * Gravity applied per tick
   */
  public int[] popupGravity = new int[50];
  /**
   * Numeric value rendered by each popup
   */
  public int[] popupValues = new int[50];
  /**
   * Each Limit/Timer pair drives a one-shot effect animation: tickEffects advances the timer, and
   * drawEffects paints while timer < limit.
   */
  public int hitEffectLimit;
  public int hitEffectTimer;
  public int healEffectLimit;
  public int healEffectTimer;
  public int cureEffectLimit;
  public int cureEffectTimer;
  public int poisonTimer;
  public int poisonFrame;
  public int poisonLimit;
  /**
   * Remaining turns of the stun
   */
  public int stunTimer;
  public int stunFrame;
  public int stunLimit;
  /**
   * Duration of power buff
   */
  public int bonusPowerTimer;
  /**
   * Duration of defense buff
   */
  public int bonusDefenseTimer;
  /**
   * Duration of dodge buff
   */
  public int bonusDodgeTimer;
  /**
   * Duration of crit buff
   */
  public int bonusCritTimer;
  public int curseLimit;
  public int curseTimer;
  public int killEffectLimit;
  public int killEffectTimer;
  /**
   * Last effect code passed to playEffect.
   */
  public byte effectType;
  public boolean effectMirror;
  /** Creates a player-side combatant from a hero at the given home position. */
  public Combatant(Hero actor, int targetX, int targetY) {
    hero = actor;
    config = actor.level;
    side = 0;
    // Must run before copyStats, because copyStats calls setState, which reads animSet.
    loadAnimations(config.iconPath, config.optionLabels);
    homeX = targetX;
    posX = homeX;
    homeY = targetY;
    posY = homeY;
    removed = false;
    inactive = false;
    dead = false;
    finished = false;
    stunned = false;
    visible = true;
    bonusDamage = 0;
    copyStats(actor);
    resetEffects();
    setState(0);
  }

  /**
   * Copies the hero's stats into battle fields. The multiplier comes from the hero's ItemData,
   * armor is the first item's flags minus 1 (0 when that slot is empty), and the player always
   * faces 1.
   */
  public void copyStats(Hero actor) {
    level = actor.currentLevel;
    hp = actor.hp;
    maxHp = actor.maxHp;
    mp = actor.mp;
    maxMp = actor.maxMp;
    attackMin = actor.attackMin;
    attackMax = actor.attackMax;
    magicAttackMin = actor.magicAttackMin;
    magicAttackMax = actor.magicAttackMax;
    defense = actor.defense;
    magicDefense = actor.magicDefense;
    critRate = actor.crit;
    dodgeRate = actor.dodge;
    stunRate = actor.stun;
    poisonRate = actor.poison;
    instantKillRate = actor.instantKill;
    damageMultiplier = config.effectSet;
    boss = false;
    guarding = false;
    if (actor.items[0] != null) {
      armor = actor.items[0].flags - 1;
    } else {
      armor = 0;
    }
    resetEffects();
    setState(0);
    facing = 1;
    stateVariant = 0;
  }

  /**
   * Writes battle hp and mp back to the hero, with hp floored at 1, so a hero beaten in battle
   * comes out with 1 hp instead of 0.
   */
  public void syncBattleStats() {
    hero.hp = hp;
    hero.mp = mp;
    if (hero.hp <= 0) {
      hero.hp = 1;
    }
  }

  public void resetStats() {
    hp = maxHp;
    mp = maxMp;
  }

  /** Creates an enemy combatant from a unit template, scaled around the given level. */
  public Combatant(EquipSlot params, int x, int y, int level) {
    // initStats must run before scaleToLevel, because scaling adds growth onto the template values
    // that initStats copies.
    unitType = params.enemyType;
    side = 1;
    loadAnimations(unitType.spriteName, unitType.frameNames);
    homeX = x;
    posX = homeX;
    homeY = y;
    posY = homeY;
    dead = false;
    finished = false;
    retreating = false;
    visible = true;
    armor = 0;
    bonusDamage = 0;
    initStats(level);
    scaleToLevel(level);
    facing = 0;
    stateVariant = 0;
  }

  public void initStats(int level) {
    this.level = level;
    hp = unitType.hp;
    maxHp = unitType.hp;
    attackMin = unitType.attackMin;
    attackMax = unitType.attackMax;
    magicAttackMin = unitType.magicAttackMin;
    magicAttackMax = unitType.magicAttackMax;
    defense = unitType.defense;
    magicDefense = unitType.magicDefense;
    critRate = unitType.crit;
    dodgeRate = unitType.dodge;
    stunRate = unitType.stun;
    poisonRate = unitType.poison;
    boss = unitType.boss;
    damageMultiplier = unitType.damageMultiplier;
  }

  /**
   * Non-bosses get a level from randomBetween(level-1, level+1), clamped to at least 1, and gain
   * one growth step per level. For example, template hp 30 with hpPerLevel 5 at rolled level 4
   * gives hp = maxHp = displayHp = 50. Bosses keep their template stats at level 1.
   */
  public void scaleToLevel(int level) {
    if (!boss) {
      this.level = GraphicsUtil.randomBetween(level - 1, level + 1);
      this.level = this.level > 1 ? this.level : 1;
      for (int hit = 0; hit < this.level; ++hit) {
        displayHp = maxHp = (hp += unitType.hpPerLevel);
        attackMin += unitType.attackPerLevel;
        attackMax += unitType.attackPerLevel;
        magicAttackMin += unitType.magicAttackPerLevel;
        magicAttackMax += unitType.magicAttackPerLevel;
        magicDefense += unitType.magicDefensePerLevel;
        defense += unitType.defensePerLevel;
      }
    } else {
      this.level = 1;
      displayHp = maxHp = hp;
    }
  }

  public void resetPosition() {
    posX = homeX;
    posY = homeY;
  }

  public void setHome(int offsetX, int offsetY) {
    homeX = offsetX;
    posX = offsetX;
    homeY = offsetY;
    posY = offsetY;
  }

  /** Positions this combatant beside its target, on the side it faces. */
  public void placeAfterTarget() {
    // Facing 0 puts this combatant at the target's left edge (homeX minus half its sprite width);
    // otherwise it goes at the right edge.
    if (facing == 0) {
      posX = target.homeX - (target.spriteWidth >> 1);
      posY = target.homeY + 1;
    } else {
      posX = target.homeX + (target.spriteWidth >> 1);
      posY = target.homeY + 1;
    }
  }

  public void setTarget(Combatant target) {
    this.target = target;
  }

  public void clearDamage() {
    damageTaken = 0;
  }

  /**
   * Starts the tint at red 160 with green and blue at 0; stepFlash then raises it toward white.
   */
  public void startFlash() {
    tintR = 160;
    tintB = 0;
    tintG = 0;
    flashing = true;
  }

  public void updateFlash() {
    if (flashing) {
      stepFlash();
    }
    if (fadingOut) {
      // Recoil drains by maxHp/30 per call, at least 1. With maxHp 90 the step is 3, so a recoil
      // of 12 clears in 4 calls.
      int decrement = Math.max(this.maxHp / 30, 1);
      recoil -= decrement;
      if (recoil <= 0) {
        recoil = 0;
        fadingOut = false;
      }
    }
  }

  /** Steps the tint towards white; switches to fading out once all channels are full. */
  public void stepFlash() {
    boolean isredDone = false;
    boolean greenDone = false;

    boolean isblueDone = false;
    // Red rises 20 per step and green and blue rise 10. Starting from (160,0,0), red caps after 5
    // steps, but green and blue need 26 steps (260 clamped to 255), so a flash lasts 26 steps.
    if (this.tintR < 255) {
      this.tintR += 20;
    }
    if (this.tintG < 255) {
      this.tintG += 10;
    }
    if (this.tintB < 255) {
      this.tintB += 10;
    }
    if (this.tintR >= 255) {
      isredDone = true;
      this.tintR = 255;
    }
    if (this.tintG >= 255) {
      greenDone = true;
      this.tintG = 255;
    }
    if (this.tintB >= 255) {
      isblueDone = true;
      this.tintB = 255;
    }
    if (isredDone && greenDone && isblueDone) {
      this.flashing = false;
      this.fadingOut = true;
    }

  }

  /** Whether the current clip has played all its frames. */
  public boolean isAnimationDone() {
    return frameTime >= clip.count;
  }

  /**
   * Counts one call per step against the length of the target's clip at frames[8 + target.state].
   * When the count reaches that length, it marks the target finished, resets the count and returns
   * true. A null target returns false.
   */
  public boolean advanceAttack() {
    if (target == null) {
      return false;
    }
    SlotTable attackCycle = target.animSet.frames[8 + target.state];
    ++attackCount;
    if (attackCount >= attackCycle.count) {
      target.finished = true;
      attackCount = 0;

      return true;
    }

    return false;
  }

  public void advanceFrame() {
    // The bounds check keeps updateClip from reading starts[frameTime] past the clip. At the end,
    // decideState resets frameTime to 0, and the increment below then moves to frame 1.
    if (frameTime >= clip.count) {
      decideState();
    } else {
      updateClip();
    }
    ++this.frameTime;
  }

  public void setState(int state) {
    // frameTime is reset before updateClip so that the new clip begins at its first frame.
    frameTime = 0;
    this.state = state;
    updateClip();
  }

  public void decideState() {
    // The guard threshold is 20% of maxHp; for example, maxHp 150 gives 30. A living player at or
    // below it enters state 6, and otherwise returns to 0. Enemies return to 0. State 5 is never
    // left, and its clip restarts.
    int guardThreshold = maxHp * 20 / 100;
    if (!frozen) {
      frameTime = 0;
      if (side == 0) {
        if (state != 5) {
          if (hp <= guardThreshold) {
            guarding = true;
            setState(6);
          } else {
            guarding = false;
            if (state != 5) {
              setState(0);
            }
          }
        }
      } else if (state != 5) {
        setState(0);
      }
      updateClip();
    } else {
      // A frozen combatant holds its last frame; the next advanceFrame pushes frameTime back to
      // count and lands here again.
      frameTime = clip.count - 1;
    }
  }

  public void updateClip() {
    // Each state owns two clips. For example, state 4 with variant 1 gives index 9. starts maps
    // the frame time to an action in animSet.actions, and frameIndex is kept for isHitFrame.
    this.animIndex = (this.state << 1) + this.stateVariant;
    this.clip = this.animSet.frames[this.animIndex];
    this.frame = this.animSet.actions[this.clip.starts[this.frameTime]];
    this.frameIndex = this.frameTime;
  }

  public void render(Graphics g) {
    if (this.visible) {
      // Centers the sprite horizontally on posX and adds the shared screen-shake offset from
      // BattleScene.
      int drawX = this.posX - (this.spriteWidth >> 1) + BattleScene.shakeX;
      int drawY = this.posY + (this.spriteHeight >> 1) + BattleScene.shakeY;
      this.animSet.paintAction(g, this.frame, drawX, drawY, false);

      if (!this.removed) {
        drawHealthBar(g);
      }
      // Effect overlays are skipped during the attack states 1 to 3 and after removal.
      if (!this.removed && this.state != 1 && this.state != 2 && this.state != 3) {
        drawEffects(g);
      }
    }
  }

  public void drawHealthBar(Graphics g) {
    GameState.applyClip(g);

    // Only enemies get a bar: a 44×4 outline above the sprite, raised by the sprite height plus
    // the current hit box height. The fill width is displayHp*43/maxHp; for example, 50 of 100
    // gives 21 px.
    int hpBarW = 44;
    int hpBarH = 4;
    if (this.side == 1) {
      g.setColor(0);
      g.drawRect(this.posX - (hpBarW >> 1), this.posY - this.spriteHeight - this.currentHitBox().height, hpBarW, hpBarH - 1);
      g.setColor(15138827);
      g.fillRect(this.posX - (hpBarW >> 1) + 1, this.posY - this.spriteHeight - this.currentHitBox().height + 1, this.displayHp * (hpBarW - 1) / this.maxHp, hpBarH - 2);
    }

  }

  public void loadAnimations(String animFileName, String[] imageFileNames) {
    // Sprite sheets are loaded before the cache lookup, so they pass through loadImage even when
    // the animation file is already cached. If a load throws, the remaining entries stay null.
    Image[] spriteSheets = new Image[imageFileNames.length];
    try {
      for (int i = 0; i < imageFileNames.length; ++i) {
        spriteSheets[i] = loadImage("/action/" + imageFileNames[i] + GameCanvas.imageSuffix);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    String animPath = "/action/" + animFileName + ".a2";
    if (GameState.imageCache.containsKey(animPath)) {
      this.animSet = (ActionFile) GameState.imageCache.get(animPath);
    } else {
      this.animSet = ActionFile.loadFromResource(animPath, spriteSheets);
      GameState.imageCache.put(animPath, this.animSet);

    }
    // Starts on clip 0 and takes the sprite size from the animation file.
    this.clip = this.animSet.frames[0];
    this.spriteWidth = this.animSet.width;
    this.spriteHeight = this.animSet.height;
  }

  public boolean isAttackFrame() {
    if (clip == null) {
      return false;
    }
    // True only in states 1 to 3, on a frame that the clip flags in visited.
    return (state == 1 || state == 2 || state == 3) && clip.visited[frameIndex];
  }

  public boolean isHitFrame() {
    // Same flag test with no state check or null check; it relies on clip having been set by
    // loadAnimations.
    return this.clip.visited[this.frameIndex];
  }

  public Item currentSquad() {
    // Reads hero, so it applies only to player-side combatants; enemies have no hero.
    return (Item) this.hero.activeSkills.elementAt(this.hero.pending);
  }

  public void attack(Combatant targeter) {
    // Example: range 10–14 with no bonus, rolls 12 and 10, level 2, multiplier 1, target defense 5
    // gives (12/2 + 10)*1 - 5 = 11. Global modifiers apply next, then a floor of 1, then any
    // nonzero target.bonusDamage replaces the result.
    int firstRoll = GraphicsUtil.randomBetween(this.attackMin + this.bonusPower, this.attackMax + this.bonusPower);
    int secondRoll = GraphicsUtil.randomBetween(this.attackMin + this.bonusPower, this.attackMax + this.bonusPower);
    int damage = (firstRoll / this.level + secondRoll) * this.damageMultiplier - (targeter.defense + targeter.bonusDefense);
    if (targeter.side == 0) {
      damage -= GameCanvas.damageReduction;
    }
    if (this.side == 0) {
      damage += GameCanvas.physicalDamageBonus;
    }

    damage = damage > 1 ? damage : 1;
    if (targeter.bonusDamage != 0) {
      damage = targeter.bonusDamage;
    }
    // Poison is tried first, and stun only when poison fails and the target is not already
    // stunned. The damage steps below record the damage in damageTaken, recoil and displayHp
    // without changing the target's hp.
    if (rollPoison()) {
      targeter.poisonMin = this.magicAttackMin;
      targeter.poisonMax = this.magicAttackMax;
      targeter.playEffect(1, 2);
    } else if (rollStun(targeter) && targeter.stunTimer <= 0) {
      targeter.playEffect(2, 2);
    }

    if (targeter.rollDodge()) {
      targeter.pendingHits = 1;
      targeter.finished = true;
      targeter.playEffect(3, 0);
    } else if (rollInstantKill(targeter)) {
      targeter.pendingHits = 1;
      targeter.damageTaken = targeter.maxHp;
      targeter.recoil = targeter.maxHp;
      targeter.displayHp -= targeter.maxHp;
      targeter.setState(4);
      targeter.dealPendingDamage(damage);
      targeter.playEffect(5, 0);
    } else if (rollCrit()) {
      // A critical hit splits into pendingHits popups, with the damage multiplied by the same
      // count. For example, 11 damage becomes 22, shown as two popups of 11.
      if (this.side == 0) {
        targeter.pendingHits = 2 + GameCanvas.critMultiplierBonus;
      } else {
        targeter.pendingHits = 2;
      }

      damage *= targeter.pendingHits;
      targeter.damageTaken += damage;
      targeter.recoil += damage;
      targeter.displayHp -= damage;
      targeter.setState(4);
      targeter.dealPendingDamage(damage);
      BattleScene.startFlash(0);
      targeter.playEffect(0, 0);
    } else {
      targeter.pendingHits = 1;
      targeter.damageTaken += damage;
      targeter.recoil += damage;
      targeter.displayHp -= damage;
      targeter.setState(4);
      targeter.dealPendingDamage(damage);
      targeter.playEffect(0, 0);
      BattleScene.startShake(0);
    }

    if (targeter.recoil > targeter.hp) {
      targeter.recoil = targeter.hp;
    }

    targeter.startFlash();
  }

  public void dealPendingDamage(int damage) {
    // Adds every pending popup in one call: the timer only gates on multiples of 10, so each loop
    // pass adds one popup of damage/tmp and advances the existing popups one tick. tmp is never
    // zero inside the loop.
    int timer = 0;
    int tmp = this.pendingHits;
    while (this.pendingHits > 0) {
      if (timer % 10 == 0) {
        this.showDamage(damage / tmp);
        this.updatePopups();
        --this.pendingHits;
      }

      ++timer;
    }

    this.pendingHits = 0;
  }

  public void showDamage(int damage) {
    this.addPopup(damage, 0);
  }

  public boolean rollDodge() {
    // Each roll succeeds when randomBetween(0, 100) is below the chance.
    return GraphicsUtil.randomBetween(0, 100) < this.dodgeRate + this.bonusDodge;
  }

  public boolean rollStun(Combatant targeter) {
    if (this.stunRate == 0) {
      return false;
    } else {
      int randomValue = GraphicsUtil.randomBetween(0, 100);
      // The chance is halved against bosses. For example, rate 30 + weapon 10 - resistance 0 = 40,
      // which becomes 20 against a boss.
      int chance = this.stunRate + GameCanvas.weaponStunBonus - GameCanvas.statusResistance;
      if (targeter.boss) {
        chance /= 2;
      }

      return randomValue < chance;
    }
  }

  public boolean rollPoison() {
    if (this.poisonRate == 0) {
      return false;
    } else {
      return GraphicsUtil.randomBetween(0, 100) < this.poisonRate + GameCanvas.weaponPoisonBonus - GameCanvas.statusResistance;
    }
  }

  public boolean rollCrit() {
    if (this.critRate == 0) {
      return false;
    } else {
      return GraphicsUtil.randomBetween(0, 100) < this.critRate + this.bonusCrit;
    }
  }

  public boolean rollInstantKill(Combatant targeter) {
    if (this.instantKillRate != 0 && !targeter.boss) {
      int randomChance = GraphicsUtil.randomBetween(0, 100);
      // Uses this combatant's own missing hp with integer division. For example, maxHp 500, hp 100
      // and level 2 give 400/198 = 2 extra points on top of the rate.
      int chance = (this.maxHp - this.hp) / (this.level * 99) + this.instantKillRate;
      return randomChance < chance;
    } else {
      return false;
    }
  }

  public void takeDamage(int amount) {
    // Ignored once removed. Reaching 0 hp also empties mp and switches to state 5.
    if (!this.removed) {
      this.hp -= amount;
      if (this.hp <= 0) {
        this.hp = 0;
        this.mp = 0;
        this.removed = true;
        this.setState(5);
      }

    }
  }

  public void drainMp(int amount) {
    if (!this.removed) {
      this.mp -= amount;
      if (this.mp <= 0) {
        this.mp = 0;
      }

    }
  }

  public void applyPoison() {
    if (!this.removed) {
      // One tick per call while the timer runs. playEffect(1, 2) sets the timer to 3, so three
      // calls deal damage, each rolled from poisonMin to poisonMax and floored at 1.
      if (this.poisonTimer > 0) {
        int damage = GraphicsUtil.randomBetween(this.poisonMin, this.poisonMax);

        damage = damage > 0 ? damage : 1;
        this.addPopup(damage, 0);
        this.displayHp -= damage;
        this.takeDamage(damage);
        --this.poisonTimer;
      }

    }
  }

  public void tickStun() {
    if (!this.removed) {
      if (this.stunTimer > 0) {
        --this.stunTimer;
      }

    }
  }

  /**
   * The bonus is cleared only on the call after the timer reaches 0. For example, timer 3 gives
   * three decrements, and the fourth call clears the bonus.
   */
  public void tickBonusPower() {
    if (!this.removed) {
      if (this.bonusPowerTimer > 0) {
        --this.bonusPowerTimer;
      } else {
        this.bonusPower = 0;
      }

    }
  }

  public void tickBonusDefense() {
    if (!this.removed) {
      if (this.bonusDefenseTimer > 0) {
        --this.bonusDefenseTimer;
      } else {
        this.bonusDefense = 0;
      }

    }
  }

  public void tickBonusCrit() {
    if (!this.removed) {
      if (this.bonusCritTimer > 0) {
        --this.bonusCritTimer;
      } else {
        this.bonusCrit = 0;
      }

    }
  }

  public void tickBonusDodge() {
    if (!this.removed) {
      if (this.bonusDodgeTimer > 0) {
        --this.bonusDodgeTimer;
      } else {
        this.bonusDodge = 0;
      }

    }
  }

  public Stats currentHitBox() {
    return this.animSet.getHitBox(this.frame, false);
  }

  public void addPopup(int value, int kind) {
    // Fills the slot at popupCount. Kind 0 lives 20 ticks with random drift; kinds 1 and 2 live 10
    // ticks, placed 20 px left without drift. Other kinds keep the slot's old motion fields.
    this.popupKind = kind;
    this.popupValues[this.popupCount] = value;
    switch (this.popupKind) {
      case 0:
        this.popupTimers[this.popupCount] = 20;
        this.popupDriftX[this.popupCount] = GraphicsUtil.randomBetween(-5, 5);
        this.popupVelY[this.popupCount] = 20;
        this.popupGravity[this.popupCount] = 3;
        this.popupX[this.popupCount] = this.posX;
        this.popupY[this.popupCount] = this.posY - 20;
        break;
      case 1:
      case 2:
        this.popupTimers[this.popupCount] = 10;
        this.popupDriftX[this.popupCount] = 0;
        this.popupVelY[this.popupCount] = 20;
        this.popupGravity[this.popupCount] = 3;
        this.popupX[this.popupCount] = this.posX - 20;
        this.popupY[this.popupCount] = this.posY - 20;
    }

    if (this.popupCount < this.popupTimers.length) {
      ++this.popupCount;
    }

  }

  public void updatePopups() {
    // Upward velocity starts at 20 and gravity removes 3 per tick. The popup rises 17, 14, 11, 8,
    // 5, 2 and then falls from the seventh tick. Drift direction flips with facing.
    for (int i = 0; i < this.popupTimers.length; ++i) {
      if (this.popupTimers[i] > 0) {
        --this.popupTimers[i];
        if (this.facing == 0) {
          this.popupX[i] += this.popupDriftX[i];
        } else {
          this.popupX[i] -= this.popupDriftX[i];
        }

        this.popupVelY[i] -= this.popupGravity[i];
        this.popupY[i] -= this.popupVelY[i];
      } else {
        this.popupTimers[i] = 0;
      }
    }

    if (this.popupCount > 0 && this.popupTimers[this.popupCount - 1] <= 0) {
      this.popupCount = 0;
    }

  }

  public void drawPopups(Graphics g, Image popupDigitImage) {
    for (int i = 0; i < this.popupTimers.length; ++i) {
      if (this.popupTimers[i] > 0) {
        // Treats the digit image as ten equal-width cells.
        GraphicsUtil.drawDigits(g, popupDigitImage, "" + this.popupValues[i], this.popupX[i], this.popupY[i], popupDigitImage.getWidth() / 10, 0);
      }
    }
  }

  public void playEffect(int value, int limit) {
    // Codes 0 and 3 to 5 restart one-shot animations sized to their effectAnim clip. Codes 1 and 2
    // set a status timer to limit+1 plus a looping animation. Codes 6 to 9 set buff timers only,
    // leaving the bonus values to other code.
    this.effectType = (byte) value;
    switch (this.effectType) {
      case 0:
        this.hitEffectTimer = 0;
        this.hitEffectLimit = BattleScene.effectAnim.frames[0].count;
        break;
      case 1:
        this.poisonFrame = 0;
        this.poisonTimer = limit + 1;
        this.poisonLimit = BattleScene.effectAnim.frames[1].count;
        break;
      case 2:
        this.stunFrame = 0;
        this.stunTimer = limit + 1;
        this.stunLimit = BattleScene.effectAnim.frames[2].count;
        break;
      case 3:
        this.cureEffectTimer = 0;
        this.cureEffectLimit = BattleScene.effectAnim.frames[3].count;
        break;
      case 4:
        this.curseTimer = 0;
        this.curseLimit = BattleScene.effectAnim.frames[4].count;
        break;
      case 5:
        this.killEffectTimer = 0;
        this.killEffectLimit = BattleScene.effectAnim.frames[5].count;
        break;
      case 6:
        this.bonusPowerTimer = limit + 1;
        break;
      case 7:
        this.bonusDefenseTimer = limit + 1;
        break;
      case 8:
        this.bonusDodgeTimer = limit + 1;
        break;
      case 9:
        this.bonusCritTimer = limit + 1;
    }

    this.effectMirror = false;
  }

  public void tickEffects() {
    if (this.hitEffectLimit > 0) {
      ++this.hitEffectTimer;
    }

    if (this.healEffectLimit > 0) {
      ++this.healEffectTimer;
    }

    if (this.cureEffectLimit > 0) {
      ++this.cureEffectTimer;
    }

    if (this.curseLimit > 0) {
      ++this.curseTimer;
    }

    if (this.killEffectLimit > 0) {
      ++this.killEffectTimer;
    }

    if (this.bonusPowerTimer <= 0) {
      this.bonusPower = 0;
    }

    if (this.bonusDefenseTimer <= 0) {
      this.bonusDefense = 0;
    }

    if (this.bonusDodgeTimer <= 0) {
      this.bonusDodge = 0;
    }

    if (this.bonusCritTimer <= 0) {
      this.bonusCrit = 0;
    }

    // Poison and stun animations loop while their timer runs. After the timer expires, the frame
    // passes the limit and drawing stops.
    if (this.poisonLimit > 0) {
      ++this.poisonFrame;
    }

    if (this.poisonTimer > 0 && this.poisonFrame >= this.poisonLimit) {
      this.poisonFrame = 0;
      this.poisonLimit = BattleScene.effectAnim.frames[1].count;
    }

    if (this.stunLimit > 0) {
      ++this.stunFrame;
    }

    if (this.stunTimer > 0 && this.stunFrame >= this.stunLimit) {
      this.stunFrame = 0;
      this.stunLimit = BattleScene.effectAnim.frames[2].count;
    }

  }

  /**
   * Clears status timers and bonuses, but not the one-shot animation counters.
   */
  public void resetEffects() {
    this.poisonTimer = 0;
    this.stunTimer = 0;
    this.bonusPowerTimer = 0;
    this.bonusDefenseTimer = 0;
    this.bonusDodgeTimer = 0;
    this.bonusCritTimer = 0;
    this.bonusPower = 0;
    this.bonusDefense = 0;
    this.bonusCrit = 0;
    this.bonusDodge = 0;
  }

  public void drawEffects(Graphics g) {
    // Each effect is drawn at its own anchor: the hit effect at mid hit box, the cure, kill and
    // stun effects above the hit box, and the curse and poison effects at the feet.
    if (this.hitEffectTimer < this.hitEffectLimit) {
      BattleScene.effectAnim.paintFrameCyclic(g, 0, this.hitEffectTimer, this.posX, this.posY + this.spriteHeight - this.currentHitBox().height / 2, this.effectMirror);
    }

    if (this.cureEffectTimer < this.cureEffectLimit) {
      BattleScene.effectAnim.paintFrameCyclic(g, 3, this.cureEffectTimer, this.posX, this.posY - this.currentHitBox().height, false);
    }

    if (this.curseTimer < this.curseLimit) {
      BattleScene.effectAnim.paintFrameCyclic(g, 4, this.curseTimer, this.posX, this.posY, this.effectMirror);
    }

    if (this.killEffectTimer < this.killEffectLimit) {
      BattleScene.effectAnim.paintFrameCyclic(g, 5, this.killEffectTimer, this.posX, this.posY - this.currentHitBox().height, this.effectMirror);
    }

    if (this.poisonFrame < this.poisonLimit) {
      BattleScene.effectAnim.paintFrameCyclic(g, 1, this.poisonFrame, this.posX, this.posY, this.effectMirror);
    }

    if (this.stunFrame < this.stunLimit) {
      BattleScene.effectAnim.paintFrameCyclic(g, 2, this.stunFrame, this.posX, this.posY - this.currentHitBox().height, this.effectMirror);
    }

  }

  public static Image loadImage(String assetPath) {
    // Images share the same cache map as animation files, keyed by resource path.
    if (GameState.imageCache.containsKey(assetPath)) {
      return (Image) GameState.imageCache.get(assetPath);
    } else {
      Image image = GraphicsUtil.loadImage(assetPath);
      GameState.imageCache.put(assetPath, image);
      return image;
    }
  }

  public void reset() {
    // Restores hp and mp and makes the combatant drawable again; status timers and bonuses are
    // left as they are.
    recoil = 0;
    damageTaken = 0;
    hp = maxHp;
    mp = maxMp;
    removed = false;
    visible = true;
    setState(0);
  }

}
