package standin;

// SKELETON: to be written by its area's helper.
class ForumActions {
    static void register(NewsServer server) throws Exception {
    }
}
