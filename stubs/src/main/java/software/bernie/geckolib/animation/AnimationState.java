// Stand-in for GeckoLib's AnimationState: the frame a controller's handler decides for, and the animation it sets.
package software.bernie.geckolib.animation;

import java.util.HashMap;
import java.util.Map;

import software.bernie.geckolib.animatable.GeoAnimatable;
import software.bernie.geckolib.constant.DataTickets;

public class AnimationState<T extends GeoAnimatable> {
    private final Map<DataTickets.DataTicket<?>, Object> data = new HashMap<>();
    private final boolean moving;
    private RawAnimation animation;

    public AnimationState() {
        this(false);
    }

    public AnimationState(boolean moving) {
        this.moving = moving;
    }

    public boolean isMoving() {
        return moving;
    }

    public <D> void setData(DataTickets.DataTicket<D> ticket, D value) {
        data.put(ticket, value);
    }

    @SuppressWarnings("unchecked")
    public <D> D getData(DataTickets.DataTicket<D> ticket) {
        return (D) data.get(ticket);
    }

    /**
     * The animation is only kept on this state, where GeckoLib's setAndContinue hands it to the
     * state's controller; both return CONTINUE.
     */
    public PlayState setAndContinue(RawAnimation animation) {
        this.animation = animation;
        return PlayState.CONTINUE;
    }

    public RawAnimation getAnimation() {
        return animation;
    }
}
