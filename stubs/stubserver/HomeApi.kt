package stubserver

object HomeApi {
    fun register(s: StubServer) {
    }
}
