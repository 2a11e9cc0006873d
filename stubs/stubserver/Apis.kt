package stubserver

/** Every group of calls the stand-in server answers. */
object Apis {
    fun registerAll(s: StubServer) {
        CoreApi.register(s)
        AccountApi.register(s)
        HomeApi.register(s)
        OrderApi.register(s)
        CourseApi.register(s)
        ArticleApi.register(s)
    }
}
