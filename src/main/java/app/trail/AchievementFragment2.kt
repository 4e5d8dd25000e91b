package app.trail

import screens.FootprintFragment

/** The achievements page as the "Mine" tab opens it. */
class AchievementFragment2 : FootprintFragment()
