package event;

/**
 * Posted when the route icon of a search result row is tapped: the row's position in the list of
 * the given search type.
 */
public class RouteEvent {
    private final int position;
    private final int type;

    public RouteEvent(int position, int type) {
        this.position = position;
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public int getType() {
        return type;
    }
}
