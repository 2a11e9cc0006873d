package stubserver

object OrderApi {
    fun register(s: StubServer) {
    }
}
