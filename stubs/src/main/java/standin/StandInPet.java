// Stand-in for a Paper server's tamed wolf: a mob with an owner.
package standin;

import org.bukkit.Location;
import org.bukkit.entity.AnimalTamer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Tameable;

public class StandInPet extends StandInEntity implements Tameable {
    private final AnimalTamer owner;

    public StandInPet(AnimalTamer owner, Location location) {
        super(EntityType.WOLF, location, null);
        this.owner = owner;
    }

    @Override
    public AnimalTamer getOwner() { return owner; }
}
