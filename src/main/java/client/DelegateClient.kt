package client

/** A client bound to the provider of its delegate. */
class DelegateClient(val delegateProvider: Any?)
