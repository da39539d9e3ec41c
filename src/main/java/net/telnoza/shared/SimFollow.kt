package net.telnoza.shared

/** A simulated follow: a [Follow] of virtual money. */
typealias SimFollow = Follow
