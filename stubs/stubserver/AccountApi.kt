package stubserver

object AccountApi {
    fun register(s: StubServer) {
    }
}
