package unnamed;

/**
 * What a ScriptRunner drives: its run state (1 running, 2 waiting, 3 finished) and every script
 * command that is not one of its own (labels from 7 up, and -1).
 */
public interface Selector {
    void setRunState(byte state);

    byte getRunState();

    int runCommand(String[] args, int label);
}
