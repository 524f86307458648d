/*
 * Drives one animated map character: its template picks a sprite, and the sprite is shared through
 * GameState.imageCache. The current state and direction select one action, and the per-frame offsets
 * of that action both place the drawing and give the walking step. update runs once per tick in
 * this order: advance or reset the frame, age the overlay effect, move by the active mode, refresh
 * the attack box, then step the frame counter. The move mode is a timed tween or step for phase 3,
 * a patrol or a random wander for phase 0. render then draws the aura, sprite and effect overlay
 * relative to the camera.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Actor extends GameObject {
    public byte state;
    public byte phase;
    public ItemDef template;
    /**
     * Copied from the template by setTemplate so it can be read without going through template.
     */
    public int baseRange;
    public ActionFile sprite;
    /**
     * The sequence of frames chosen by updateFrame for the current state and direction;
     * frameIndex indexes into its arrays.
     */
    public SlotTable action;
    public TileLayer frame;
    public int frameIndex;
    public boolean interruptible;
    /**
     * Repeat policy read by tickFrame: -1 is the default set by reset and setState, 0 loops
     * forever, and a positive count plays that many times and then resets.
     */
    public int loops;
    public int loopsDone;
    public int offsetX;
    public int offsetY;
    public int wanderRange;
    int spawnX;
    int spawnY;
    byte defaultState;
    boolean attacking;
    /**
     * In updateStance this marks a pause between patrol legs, counted by stunTimer; while
     * attacking is set, the walk heads back toward the spawn point.
     */
    boolean stunned;
    int stunTimer;
    byte savedState;
    boolean passive;
    public boolean cached;
    public String label;
    byte effectId;
    boolean effectActive;
    int effectTimer;
    int effectDuration;
    String spriteKey;
    String[] frameKeys;
    byte moveMode;
    int moveDuration;
    /**
     * Per-tick step used when moveMode is 1. When moveMode is 0, the tween uses startX/startY and
     * targetX/targetY instead.
     */
    int moveTargetX;
    int moveTargetY;
    int moveTime;
    int targetX;
    int targetY;
    int startX;
    int startY;
    public int moveDx;
    public int moveDy;
    public int wanderInterval;
    public int wanderTimer;
    public int wanderX;
    public int wanderY;
    private Actor leader;
    public boolean playerControlled;
    public Stats attackArea;
    public boolean active2;

    public Actor() {
        randomizeOffset();
        this.type = (byte) 1;
        this.active2 = true;
        flipped = true;
    }

    /**
     * Maps template kind 20, 30 and 40 to types 2, 3 and 4; every other kind gives type 1, which
     * is passive only when the kind is 10. setTemplate must run before setDirection and reset,
     * because reset calls updateFrame, which needs the sprite.
     */
    public Actor(int w, ItemDef t, int px, int py, byte defaultDir) {
        randomizeOffset();
        frameWidth = w;
        if (t.kind == 20) {
            this.type = (byte) 2;
        } else if (t.kind == 30) {
            this.type = (byte) 3;
        } else if (t.kind == 40) {
            this.type = (byte) 4;
        } else {
            this.type = (byte) 1;
            if (t.kind == 10) {
                this.passive = true;
            } else {
                this.passive = false;
            }
        }
        setTemplate(t);
        posX = px;
        this.spawnX = px;
        posY = py;
        this.spawnY = py;
        this.defaultState = defaultDir;
        this.wanderInterval = 0;
        this.wanderTimer = 0;
        setDirection(defaultDir);
        reset();
        this.active2 = true;
        flipped = true;
    }

    public void setTemplate(ItemDef t) {
        this.template = t;
        this.baseRange = this.template.baseRange;
        if (this.template.collisionSize > 0) {
            collidable = true;
        } else {
            collidable = false;
        }
        loadSprite(this.template.spriteName, this.template.frameNames);
    }

    /**
     * Builds the frame image paths from frameNames and keeps them in frameKeys for releaseSprite.
     * It then reuses the ".a2" action file from the shared cache if another actor has already
     * loaded it. cached tells whether that reuse happened. bodyWidth and bodyHeight are taken
     * from the sprite's width and height, and later code uses them as the horizontal and
     * vertical extent of the body box.
     */
    public void loadSprite(String spriteName, String[] frameNames) {
        this.frameKeys = new String[frameNames.length];
        Image[] frameImages = new Image[frameNames.length];
        for (int i = 0; i < frameNames.length; i++) {
            this.frameKeys[i] = new StringBuffer().append("/action/").append(frameNames[i]).append("").append(GameCanvas.imageSuffix).toString();
            frameImages[i] = GameState.loadImage(this.frameKeys[i]);
        }
        this.spriteKey = new StringBuffer().append("/action/").append(spriteName).append(".a2").toString();
        if (GameState.imageCache.containsKey(this.spriteKey)) {
            this.sprite = (ActionFile) GameState.imageCache.get(this.spriteKey);
            this.cached = true;
        } else {
            this.sprite = ActionFile.loadFromResource(this.spriteKey, frameImages);
            GameState.imageCache.put(this.spriteKey, this.sprite);
            this.cached = false;
        }
        bodyWidth = this.sprite.width;
        bodyHeight = this.sprite.height;
    }

    /**
     * Removes the keys from the shared cache only. Any other actor that already holds the same
     * sprite keeps its reference, and the next loadSprite with these keys loads the file again.
     */
    public void releaseSprite() {
        if (this.frameKeys != null) {
            for (int i = 0; i < this.frameKeys.length; i++) {
                GameState.imageCache.remove(this.frameKeys[i]);
            }
        }
        if (this.spriteKey != null) {
            GameState.imageCache.remove(this.spriteKey);
        }
        this.sprite = null;
    }

    /**
     * Returns to state 0 at its first frame and clears the loop count and the overlay effect. It
     * is also the end point of a one-shot action, so any locked state becomes interruptible again
     * here.
     */
    public void reset() {
        this.state = (byte) 0;
        this.phase = (byte) 0;
        this.frameIndex = 0;
        this.interruptible = true;
        this.offsetY = 0;
        this.offsetX = 0;
        this.loops = -1;
        stopEffect();
        updateFrame();
    }

    /**
     * Returns false and changes nothing when the state is already current or the current action is
     * locked. Only states 0 and 1 stay interruptible, so any other state blocks further changes
     * until reset runs.
     */
    public boolean setState(byte newState) {
        if (this.state == newState) {
            return false;
        }
        if (this.interruptible) {
            this.state = newState;
            this.frameIndex = 0;
            if (this.state == 0 || this.state == 1) {
                this.interruptible = true;
            } else {
                this.interruptible = false;
            }
            this.loops = -1;
            updateFrame();
            return true;
        }
        return false;
    }

    public void changeState(byte newState, boolean reset) {
        if (reset) {
            reset();
        }
        setState(newState);
    }

    /**
     * The loop count is applied only when setState actually switched. If the change was refused,
     * an action already playing keeps its own loop settings.
     */
    public void changeStateFor(byte newState, boolean reset, int loopCount) {
        if (reset) {
            reset();
        }
        if (setState(newState)) {
            this.loops = loopCount;
            this.loopsDone = 0;
        }
    }

    public void updateFrame() {
        if (this.sprite == null) {
            return;
        }
        // Each state holds four actions, one per direction
        this.action = this.sprite.frames[(this.state << 2) + this.direction];
        // offsetY and offsetX hold the current frame's displacement. moveByOffset uses them as the
        // walking step, and wander and isAtHome compare distances with them. offsetX is negated
        // when active is set.
        this.frame = this.sprite.actions[this.action.starts[this.frameIndex]];
        this.offsetY = this.action.lengths[this.frameIndex];
        if (active) {
            this.offsetX = -this.action.ends[this.frameIndex];
        } else {
            this.offsetX = this.action.ends[this.frameIndex];
        }
    }

    /**
     * Called before tickFrame in update. A one-shot action leaves frameIndex one past its last
     * frame, so on the next tick this resets the actor to state 0 instead of drawing an
     * out-of-range frame.
     */
    public void advanceFrame() {
        if (this.frameIndex >= this.action.count) {
            reset();
        } else {
            updateFrame();
        }
    }

    /**
     * With loops at -1, only states 0 and 1 wrap around; other states stop past the end so that
     * advanceFrame can finish them. With loops at 3, the third time past the end calls reset.
     */
    public void tickFrame() {
        this.frameIndex++;
        if (this.frameIndex >= this.action.count) {
            if (this.loops == 0) {
                this.frameIndex = 0;
            } else if (this.loops > 0) {
                this.loopsDone++;
                if (this.loopsDone < this.loops) {
                    this.frameIndex = 0;
                } else {
                    reset();
                }
            } else if (this.state == 0 || this.state == 1) {
                this.frameIndex = 0;
            }
        }
    }

    public void animate() {
        advanceFrame();
    }

    public void moveByOffset() {
        move(this.offsetX, this.offsetY);
    }

    public void move(int dx, int dy) {
        this.moveDx = dx;
        this.moveDy = dy;
        posX += this.moveDx;
        posY += this.moveDy;
    }

    public void setDirection(byte dir) {
        this.direction = dir;
        this.frameIndex = 0;
    }

    public void setPosition(int x, int y) {
        posX = x;
        posY = y;
    }

    /**
     * Patrol along the default direction: the actor walks until isOutOfRange and then pauses.
     * After the pause it walks the opposite way until isAtHome and pauses again. For example, with
     * wanderRange 30 and spawnX 100 facing direction 3, the walk turns back once posX passes 130.
     */
    public void updateStance() {
        if (this.wanderRange <= 0) {
            return;
        }
        if (this.phase != 0) {
            return;
        }
        if (this.stunned) {
            this.stunTimer++;
            // The pause lasts 41 ticks in state 0; during that time the actor faces a random
            // direction whenever randomOffset is a multiple of 10.
            if (this.stunTimer > 40) {
                this.stunTimer = 0;
                this.stunned = false;
                if (this.attacking) {
                    setDirection(opposite(this.defaultState));
                } else {
                    setDirection(this.defaultState);
                }
            } else if (randomOffset % 10 == 0) {
                setDirection((byte) GraphicsUtil.randomBetween(0, 4));
            }
            setState((byte) 0);
        } else {
            if (this.attacking) {
                if (isAtHome()) {
                    this.stunned = true;
                    this.attacking = false;
                }
            } else if (isOutOfRange()) {
                this.stunned = true;
                this.attacking = true;
            }
            setState((byte) 1);
            moveByOffset();
        }
    }

    public void setLeader(Actor leader) {
        this.leader = leader;
    }

    /**
     * Every wanderInterval ticks, which is re-rolled between 10 and 20, this picks a new goal: a
     * random point within wanderRange of the spawn point, or the leader's current position. On the
     * ticks in between, it walks if GameCanvas.canWalkTo allows it, and otherwise calls
     * GameCanvas.pushActor.
     */
    public void wander() {
        if (this.wanderRange <= 0) {
            return;
        }
        if (this.phase != 0) {
            return;
        }
        this.wanderTimer++;
        if (this.wanderTimer >= this.wanderInterval) {
            this.wanderTimer = 0;
            this.wanderInterval = GraphicsUtil.randomBetween(10, 20);
            if (this.leader == null) {
                this.wanderX = this.spawnX + GraphicsUtil.randomBetween(-this.wanderRange, this.wanderRange);
                this.wanderY = this.spawnY + GraphicsUtil.randomBetween(-this.wanderRange, this.wanderRange);
            } else {
                this.wanderX = this.leader.posX;
                this.wanderY = this.leader.posY;
            }
            int curX = posX;
            int curY = posY;
            if (curX == this.wanderX && curY == this.wanderY) {
                setState((byte) 0);
            } else {
                setState((byte) 1);
            }
            // Half the time the horizontal axis is tried first, otherwise the vertical one. An
            // axis is taken only when the remaining distance is at least one frame step. If
            // neither axis qualifies, the direction stays as it was.
            if (GraphicsUtil.randomBetween(0, 100) < 50) {
                if (Math.abs(this.wanderX - curX) >= Math.abs(this.offsetX)) {
                    if (this.wanderX > curX) {
                        setDirection((byte) 3);
                    } else {
                        setDirection((byte) 2);
                    }
                } else if (Math.abs(this.wanderY - curY) >= Math.abs(this.offsetY)) {
                    if (this.wanderY > curY) {
                        setDirection((byte) 1);
                    } else {
                        setDirection((byte) 0);
                    }
                }
            } else if (Math.abs(this.wanderY - curY) >= Math.abs(this.offsetY)) {
                if (this.wanderY > curY) {
                    setDirection((byte) 1);
                } else {
                    setDirection((byte) 0);
                }
            } else if (Math.abs(this.wanderX - curX) >= Math.abs(this.offsetX)) {
                if (this.wanderX > curX) {
                    setDirection((byte) 3);
                } else {
                    setDirection((byte) 2);
                }
            }
        } else if (GameCanvas.canWalkTo(this)) {
            setState((byte) 1);
            moveByOffset();
        } else {
            GameCanvas.pushActor(this, 4);
        }
    }

    /**
     * Each tick of the move phase adds (dx, dy) directly, so the total travel is duration + 1
     * steps, because updateMove moves while moveTime is not above duration.
     */
    public void startMove(int dx, int dy, int duration) {
        this.moveTargetX = dx;
        this.moveTargetY = dy;
        this.moveDuration = duration;
        this.moveTime = 0;
        this.moveMode = 1;
        this.phase = 3;
    }

    public void startTween(int targetX, int targetY, int duration) {
        this.startX = posX;
        this.startY = posY;
        this.targetX = targetX;
        this.targetY = targetY;
        this.moveDuration = duration;
        this.moveTime = 0;
        this.moveMode = 0;
        this.phase = 3;
    }

    /**
     * Runs only in phase 3 and returns to phase 0 in state 0 once moveTime passes moveDuration.
     * That check comes before the division, so a zero duration ends on its first tick instead of
     * dividing by zero.
     */
    public void updateMove() {
        if (this.phase != 3) {
            return;
        }
        this.moveTime++;
        if (this.moveTime > this.moveDuration) {
            setState((byte) 0);
            this.phase = 0;
            return;
        }
        setState((byte) 1);
        if (this.moveMode == 1) {
            move(this.moveTargetX, this.moveTargetY);
        } else if (this.moveMode == 0) {
            // Linear interpolation from the start point to the target
            int nx = this.startX + (((this.targetX - this.startX) * this.moveTime) / this.moveDuration);
            int ny = this.startY + (((this.targetY - this.startY) * this.moveTime) / this.moveDuration);
            move(nx - posX, ny - posY);
        }
    }

    /**
     * Counts as home when the distance left on the facing axis is smaller than the last step. For
     * example, with steps of 4 and 3 pixels left, it returns true, so a patrol cannot step past
     * the spawn point without noticing. Directions 0 and 1 use the Y axis; all other directions
     * use X.
     */
    public boolean isAtHome() {
        if (this.direction == 0 || this.direction == 1) {
            if (Math.abs(posY - this.spawnY) < Math.abs(this.moveDy)) {
                return true;
            }
        } else if (Math.abs(posX - this.spawnX) < Math.abs(this.moveDx)) {
            return true;
        }
        return false;
    }

    public boolean isOutOfRange() {
        if (this.direction == 0 || this.direction == 1) {
            if (Math.abs(posY - this.spawnY) > this.wanderRange) {
                return true;
            }
        } else if (Math.abs(posX - this.spawnX) > this.wanderRange) {
            return true;
        }
        return false;
    }

    /**
     * For type 4 only, this places a 40-by-60 or 60-by-40 box, stored as offsets from posX and
     * posY, on the facing side of the body center. For example, bodyWidth 32, bodyHeight 48 and
     * direction 0 give offsets -4 and -36: the box then runs up from the center at 24 to 60 pixels
     * above it. overlapsAttack and drawAura depend on this having run first.
     */
    public void updateAttackArea() {
        if (this.type != 4) {
            return;
        }
        if (this.attackArea == null) {
            this.attackArea = new Stats();
        }
        switch (this.direction) {
            case 0:
                this.attackArea.x = (bodyWidth - 40) >> 1;
                this.attackArea.y = (bodyHeight >> 1) - 60;
                this.attackArea.width = 40;
                this.attackArea.height = 60;
                return;
            case 1:
                this.attackArea.x = (bodyWidth - 40) >> 1;
                this.attackArea.y = bodyHeight >> 1;
                this.attackArea.width = 40;
                this.attackArea.height = 60;
                return;
            case 2:
                this.attackArea.x = (bodyWidth >> 1) - 60;
                this.attackArea.y = (bodyHeight - 40) >> 1;
                this.attackArea.width = 60;
                this.attackArea.height = 40;
                return;
            case 3:
                this.attackArea.x = bodyWidth >> 1;
                this.attackArea.y = (bodyHeight - 40) >> 1;
                this.attackArea.width = 60;
                this.attackArea.height = 40;
                return;
            default:
                return;
        }
    }

    public boolean overlapsAttack(Actor target) {
        if (this.type != 4) {
            return false;
        }
        return GraphicsUtil.rectsOverlap(posX + this.attackArea.x, posY + this.attackArea.y, this.attackArea.width, this.attackArea.height, target.posX, target.posY, target.bodyWidth, target.bodyHeight);
    }

    /**
     * While visible is set, only the effect is stopped and nothing animates or moves. Type 3
     * either follows scripted moves when playerControlled is set or wanders. All other types get
     * updateMove and then updateStance, and each of those acts only in its own phase.
     */
    public void update() {
        randomOffset++;
        if (visible) {
            stopEffect();
            return;
        }
        animate();
        tickEffect();
        if (this.active2) {
            if (this.type == 3) {
                if (this.playerControlled) {
                    updateMove();
                } else {
                    wander();
                }
            } else {
                updateMove();
                updateStance();
            }
        }
        updateAttackArea();
        tickFrame();
    }

    /**
     * A negative id or durationType stops the effect. A durationType of 0 keeps it until it is
     * stopped, because tickEffect only ends effects with a positive duration. Any other value
     * makes it last one pass of that faceAnimation action's frames.
     */
    public void startEffect(byte id, int durationType) {
        if (id < 0 || durationType < 0) {
            stopEffect();
            return;
        }
        this.effectId = id;
        if (durationType == 0) {
            this.effectDuration = durationType;
        } else {
            this.effectDuration = GameCanvas.faceAnimation.frames[this.effectId].count;
        }
        this.effectTimer = 0;
        this.effectActive = true;
    }

    public void stopEffect() {
        this.effectActive = false;
    }

    public void tickEffect() {
        if (this.effectActive) {
            if (this.effectDuration > 0 && this.effectTimer >= this.effectDuration) {
                stopEffect();
            }
            this.effectTimer++;
        }
    }

    /**
     * Centers the overlay horizontally against the sprite's width and places it 5 pixels
     * above the top of the current frame's body box.
     */
    public void drawEffect(Graphics g, int drawX, int drawY) {
        if (visible) {
            return;
        }
        if (this.effectActive) {
            Stats body = this.sprite.getBodyBox(this.frame, active);
            int ex = drawX + ((this.sprite.width - GameCanvas.faceAnimation.width) / 2);
            int ey = (drawY + body.y) - 5;
            GameCanvas.faceAnimation.paintFrameCyclic(g, this.effectId, this.effectTimer, ex, ey, false);
        }
    }

    public void drawSprite(Graphics g, int px, int py) {
        if (this.sprite != null) {
            this.sprite.paintAction(g, this.frame, px, py, active);
        }
    }

    /**
     * The aura flashes, drawn on 6 out of every 8 ticks of tickCounter. It is painted before the
     * sprite, so it shows beneath the body.
     */
    public void drawAura(Graphics g, int px, int py) {
        if (this.type == 4 && (GraphicsUtil.tickCounter & 7) > 1) {
            GameState.applyClip(g);
            GraphicsUtil.fillColorRect(g, -1996488705, px + this.attackArea.x, py + this.attackArea.y, this.attackArea.width, this.attackArea.height);
        }
    }

    public void drawExtra(Graphics g, int px, int py) {
        if (this.playerControlled) {
        }
    }

    public void render(Graphics g, int camX, int camY, int offX, int offY) {
        if (visible) {
            return;
        }
        int drawX = (posX - camX) + offX;
        int drawY = (posY - camY) + offY;
        drawAura(g, drawX, drawY);
        drawSprite(g, drawX, drawY);
        drawEffect(g, drawX, drawY);
        drawExtra(g, drawX, drawY);
    }

    /**
     * Uses the current frame's own hit rectangle, which is relative to the position, so the result
     * changes with the animation frame.
     */
    public boolean hitTest(int hx, int hy, int hw, int hh) {
        return GraphicsUtil.rectsOverlap(posX + this.frame.hitBox.x, posY + this.frame.hitBox.y, this.frame.hitBox.width, this.frame.hitBox.height, hx, hy, hw, hh);
    }

    /**
     * The other actor's box is widened by 20 on each side horizontally and by 10 vertically;
     * inReach uses 5 on every side and inVeryWideReach uses 40.
     */
    public boolean inWideReach(Actor other) {
        return GraphicsUtil.rectsOverlap(posX, posY, bodyWidth, bodyHeight, other.posX - 20, other.posY - 10, other.bodyWidth + 40, other.bodyHeight + 20);
    }

    public boolean inReach(Actor other) {
        return GraphicsUtil.rectsOverlap(posX, posY, bodyWidth, bodyHeight, other.posX - 5, other.posY - 5, other.bodyWidth + 10, other.bodyHeight + 10);
    }

    public boolean inVeryWideReach(Actor other) {
        return GraphicsUtil.rectsOverlap(posX, posY, bodyWidth, bodyHeight, other.posX - 40, other.posY - 40, other.bodyWidth + 80, other.bodyHeight + 80);
    }

    /**
     * Compares the body centers and turns along the axis with the larger difference, choosing the
     * horizontal axis on a tie. Direction 3 means the target is to the right, 2 left, 1 below and
     * 0 above.
     */
    public void faceToward(Actor target) {
        int myCX = posX + (bodyWidth >> 1);
        int myCY = posY + (bodyHeight >> 1);
        int targetCX = target.posX + (target.bodyWidth >> 1);
        int targetCY = target.posY + (target.bodyHeight >> 1);
        if (Math.abs(myCX - targetCX) >= Math.abs(myCY - targetCY)) {
            if (myCX < targetCX) {
                setDirection((byte) 3);
            } else {
                setDirection((byte) 2);
            }
        } else if (myCY < targetCY) {
            setDirection((byte) 1);
        } else {
            setDirection((byte) 0);
        }
    }

    /**
     * A passive actor remembers its facing only on first entry into phase 2, so a repeated threat
     * does not overwrite the original facing. It then turns toward the threat, and stop restores
     * that facing.
     */
    public void startFleeing(Actor threat) {
        if (this.passive) {
            if (this.phase != 2) {
                this.savedState = this.direction;
            }
            faceToward(threat);
        }
        reset();
        this.phase = (byte) 2;
    }

    public void stop() {
        reset();
        if (this.passive) {
            setDirection(this.savedState);
        }
    }
}
