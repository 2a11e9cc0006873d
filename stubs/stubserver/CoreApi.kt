package stubserver

object CoreApi {
    fun register(s: StubServer) {
    }
}
