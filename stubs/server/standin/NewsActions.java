package standin;

// SKELETON: to be written by its area's helper.
class NewsActions {
    static void register(NewsServer server) throws Exception {
    }
}
