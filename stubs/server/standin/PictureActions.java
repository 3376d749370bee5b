package standin;

// SKELETON: to be written by its area's helper.
class PictureActions {
    static void register(NewsServer server) throws Exception {
    }
}
