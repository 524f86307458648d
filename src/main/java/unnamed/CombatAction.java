/*
 * Runs one skill effect in battle. start binds the skill data, attacker and targets. step is then
 * called once per tick: it moves a projectile through its three phases and advances the animation.
 * render draws the current image at the projectile's position, over the targets, or at a fixed
 * point. applyToTargets deals damage on ticks flagged in the frame's visited table. setPhase
 * resets tick and reloads the frame, and advance calls finish once tick reaches the frame count,
 * which clears most references. loadSprites, directly or through initFromLevel, must run before
 * start, because start loads a frame from animation.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CombatAction {
	Item level;
	Combatant attacker;
	Combatant[] targets;
	public boolean active;
	public byte direction;
	public byte phase;
	public byte mode;
	public ActionFile animation;
	public SlotTable frame;
	public TileLayer image;
	public int animIndex;
	public int offsetX;
	public int offsetY;
	public int savedTick;
	public int posX;
	public int posY;
	public int basePhase;
	public int tick;
	public void start(Item level, Combatant attacker, Combatant[] targets)
	{
		this.level = level;
		this.attacker = attacker;
		this.targets = targets;
		
		// targets needs at least one element, because the first target is also the projectile's
		// aim point.
		this.attacker.setTarget(this.targets[0]);
		
		direction = this.attacker.facing;
		mode = this.level.targetType;
		active = true;
		setPhase(this.level.startPhase);
		
		if (this.level.projectile)
		{
			// Projectile phases are relative to the start phase: offsets +0 and +1 check for
			// arrival, +1 also moves, and +2 holds still until the animation ends.
			basePhase = phase;
			// Direction 1 spawns the projectile one hitbox width left of the attacker's home, any
			// other value one width right.
			if (direction==1)
				posX = this.attacker.homeX-this.attacker.currentHitBox().width;
			else
				posX = this.attacker.homeX+this.attacker.currentHitBox().width;
			posY = this.attacker.homeY;
			computeOffset(this.targets[0]);
		}
	}
	
	public void update(){
		if (level.projectile)
		{
			if (phase==basePhase+0){
				if (direction==1)
				{
					// Arrival means passing the target's posX plus half its sprite width. setPhase
					// resets tick to 0, so the following count check normally fails on the same
					// update.
					if (posX< targets[0].posX+(targets[0].spriteWidth>>1))
						setPhase((byte)(basePhase+2));
					if (tick>= frame.count)
						setPhase((byte)(basePhase+1));
				}
				else
				{
					if (posX> targets[0].posX-(targets[0].spriteWidth>>1))
						setPhase((byte)(basePhase+2));
					if (tick>= frame.count)
						setPhase((byte)(basePhase+1));
				}
			}
			else if (phase==basePhase+1){
				// The offset points from the target towards this action, so subtracting it moves
				// the projectile towards the target.
				posX = posX-offsetX;
				posY = posY-offsetY;
				if (direction==1)
				{
					// Setting the same phase again restarts the flight loop, so it repeats until
					// arrival.
					if (tick>= frame.count)
						setPhase((byte)(basePhase+1));
					if (posX< targets[0].posX+(targets[0].spriteWidth>>1))
						setPhase((byte)(basePhase+2));
				}
				else
				{
					if (tick>= frame.count)
						setPhase((byte)(basePhase+1));
					if (posX> targets[0].posX-(targets[0].spriteWidth>>1))
						setPhase((byte)(basePhase+2));
				}
			}
			else if (phase==basePhase+2){
				// Zeroed offsets stop any further movement; advance ends the action after this
				// phase's frames play out.
				offsetX = 0;
				offsetY = 0;
			}
		}
	}
	
	public void step(){
		// update runs first, so a phase change resets tick before advance compares it with the
		// frame count.
		update();
		advance();
	}
	
	public void loadFrame(){
		animIndex = phase;
		frame = animation.frames[animIndex];
		// starts maps each tick to an image index. savedTick keeps the loaded tick because advance
		// increments tick afterwards.
		image = animation.actions[frame.starts[tick]];
		savedTick = tick;
	}
	
	public void advance(){
		// With count 4, ticks 0 to 3 load frames and tick 4 ends the action.
		if (tick >= this.frame.count){
			finish();
		}else{
			loadFrame();
		}
		tick++;
	}
	
	public void setPhase(byte p){
		tick = 0;
		phase = p;
		loadFrame();
	}
	
	public void finish(){
		attacker.dead = true;
		attacker.stunned = true;
		active = false;
		animation = null;
		frame = null;
		image = null;
		targets = null;
		attacker = null;
		offsetX = 0;
		offsetY = 0;
		basePhase  = 0;
	}
	
	public void render(Graphics g2){
		if (level.projectile)
		{
			animation.paintAction(g2, image, posX, posY, false);
		}
		else
		{
			// mode is the targetType copied in start.
			switch(mode)
			{
				case 0:
				case 1:
					for(int i = 0; i < targets.length; i++)
					{
						if (targets[i].removed)
							continue;
						animation.paintAction(g2, image, targets[i].homeX, targets[i].homeY, false);
					}
					break;
				case 2:
				case 5:
					animation.paintAction(g2, image, 120, 160, false);
					break;
				case 3:
				case 4:
					// Ranks 75 to 79 draw once at the fixed point instead of per target. Unlike
					// modes 0 and 1, this loop also draws removed targets.
					if (level.rank >= 75 && level.rank <= 79)
					{
						animation.paintAction(g2, image, 120, 160, false);
						return;
					}
					for(int i = 0; i < targets.length; i++)
						animation.paintAction(g2, image, targets[i].homeX, targets[i].homeY, false);
					break;
				default:
			}
		}
	}
	
	public boolean hasHitFrame(){
		if (frame == null){
			return false;
		}
		// visited holds one flag per tick marking the frames that deal damage.
		if (frame.visited[savedTick]){
			return true;
		}
		return false;
	}
	
	public void applyToTargets(){
		if (targets == null){
			return;
		}
		for (int i = 0; i < targets.length; i++){
			// hasHitFrame does not depend on i, so every remaining target is hit on the same tick.
			if (!targets[i].removed && hasHitFrame()){
				applyDamage(attacker, targets[i]);
			}
		}
	}
	
	public void applyDamage(Combatant source, Combatant target)
	{
		int attackBonus = 0;
		if (source.side==0)
			attackBonus = GameCanvas.skillDamageBonus;
		int firstRoll = GraphicsUtil.randomBetween(source.magicAttackMin+source.bonusPower, source.magicAttackMax+source.bonusPower)+attackBonus;
		int secondRoll = GraphicsUtil.randomBetween(source.magicAttackMin+source.bonusPower, source.magicAttackMax+source.bonusPower)+attackBonus;
		// Example: rolls 50 and 40, level 5, multiplier 2, defense 30 give 2*(50/5+40)-30 = 70,
		// and woundPercent 150 then makes 105.
		int damage = source.damageMultiplier*(firstRoll/source.level+secondRoll)-(target.magicDefense+target.bonusDefense);
		damage = level.woundPercent*damage/100;
		if (target.side==0)
			damage-=GameCanvas.damageReduction;
		if (source.side==0)
			damage+=GameCanvas.magicDamageBonus;
		// The floor of 1 applies before bonusDamage, and a nonzero bonusDamage replaces the result
		// outright.
		if (damage<=1) damage = 1;
		if (target.bonusDamage!=0)
			damage = target.bonusDamage;
		// Poison and stun are exclusive. Stun only plays when the target's stunTimer is not
		// running.
		if (rollPoison())
		{
			target.poisonMin = source.magicAttackMin;
			target.poisonMax = source.magicAttackMax;
			target.playEffect(1,3);
		}
		else
		{
			if (rollStun(target)&&target.stunTimer<=0)
			{
				target.playEffect(2,3);
			}
		}
		if (source.rollCrit())
		{
			// A critical hit doubles damage through pendingHits and reports it with
			// dealPendingDamage rather than showDamage.
			target.pendingHits=2;
			damage *= target.pendingHits;
			target.damageTaken+=damage;
			target.recoil+=damage;
			target.displayHp-=damage;
			target.setState(4);
			target.dealPendingDamage(damage);
			BattleScene.startFlash(0);
		}
		else if (rollInstantKill(target))
		{
			target.pendingHits=1;
			// An instant kill books maxHp as taken, while dealPendingDamage still receives the
			// computed damage.
			target.damageTaken=target.maxHp;
			target.recoil=target.maxHp;
			target.displayHp-=target.maxHp;
			target.setState(4);
			target.dealPendingDamage(damage);
			target.playEffect(5,0);
		}
		else
		{
			// targetType 5 deals no ordinary damage; only status effects, crits and kills apply.
			if (level.targetType!=5)
			{
				target.damageTaken+=damage;
				target.recoil+=damage;
				target.displayHp-=damage;
				target.setState(4);
				target.showDamage(damage);
			}
		}
		if (level.targetType!=3&&level.targetType!=4)
		{
			BattleScene.startShake(0);
		}
		// recoil is capped at the target's current hp.
		if (target.recoil>target.hp)
			target.recoil = target.hp;
		target.startFlash();
	}
	
	public boolean rollStun(Combatant target){
		if (this.level.stunChance == 0){
			return false;
		}
		int rand = GraphicsUtil.randomBetween(0, 100);
		// stunChance only gates the roll; the odds come from effectChance. Example: 30 + 10 bonus
		// - 0 resistance = 40, halved to 20 against a boss.
		int chance = this.level.effectChance + GameCanvas.skillStunBonus - GameCanvas.statusResistance;
		if (target.boss){
			chance /= 2;
		}
		if (rand < chance){
			return true;
		}
		return false;
	}
	
	public boolean rollPoison(){
		if (level.poisons == 0){
			return false;
		}
		int roll = GraphicsUtil.randomBetween(0, 100);
		int chance = level.effectChance + GameCanvas.skillPoisonBonus - GameCanvas.statusResistance ;
		if (roll < chance){
			return true;
		}
		return false;
	}
	
	public boolean rollInstantKill(Combatant target){
		if (level.instantKill == 0 || target.boss){
			return false;
		}
		int roll = GraphicsUtil.randomBetween(0, 100);
		// Missing hp adds to the chance by integer division: maxHp 1000, hp 406, level 3 adds
		// 594/297 = 2.
		int chance = level.effectChance + (target.maxHp - target.hp) / (99 * target.level) + GameCanvas.instantKillBonus;
		if (roll < chance){
			return true;
		}
		return false;
	}
	
	public void initFromLevel(Item level){
		this.loadSprites(level.description, level.tags);
	}
	
	public void loadSprites(String actionName, String[] imageNames){
		Image[] images = new Image[imageNames.length];
		try{
			for (int i = 0; i < imageNames.length; ++i){
				// On an exception the stack trace is printed, the remaining entries stay null, and
				// the action file still loads.
				images[i] = GraphicsUtil.loadImage("/action/" + imageNames[i] + GameCanvas.imageSuffix);
			}
		}catch (Exception ex){
			ex.printStackTrace();
		}
		animation = ActionFile.loadFromResource("/action/" + actionName + ".a2", images);
		frame = animation.frames[0];
	}
	
	public void computeOffset(Combatant target){//per-tick step of 40 units along the line between this action and the target
		int distSq = (posX - target.posX) * (posX - target.posX) + (posY - target.posY) * (posY - target.posY);
		int[] dir = new int[2];
		int dist = GraphicsUtil.integerSqrt(distSq);
		if (dist != 0){
			// The direction is a unit vector scaled by 1024. dx 300 and dy 400 give dist 500, dir
			// 614 and 819, and offsets 23 and 31. A zero distance leaves both offsets 0.
			dir[0] = ((posX - target.posX << 10) / dist);
			dir[1] = ((posY - target.posY << 10) / dist);
		}
		int speedX = 40;
		int speedY = 40;
		offsetX = speedX * dir[0] >> 10;
		offsetY = speedY * dir[1] >> 10;
	}
}
