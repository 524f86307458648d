package unnamed;

public class Stats {
    
    public int bonusA;
    
    public int bonusB;
    
    public int bonusC;
    
    public int bonusD;
    
    
    public Stats() {
	
    }
    
    public Stats(Stats src) {
	bonusA = src.bonusA;
	bonusB = src.bonusB;
	bonusC = src.bonusC;
	bonusD = src.bonusD;
    }
}
