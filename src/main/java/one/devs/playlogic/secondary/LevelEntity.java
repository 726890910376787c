/*
 * Immutable pair of a level's row id and its stored value.
 */
package one.devs.playlogic.secondary;

public class LevelEntity {

    public final int id;
    public final int value;

    public LevelEntity(int id, int value) {
        this.id = id;
        this.value = value;
    }
}
