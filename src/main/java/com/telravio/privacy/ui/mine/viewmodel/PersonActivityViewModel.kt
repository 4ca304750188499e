package com.telravio.privacy.ui.mine.viewmodel

/** The account screen's logout and account cancelling, as on the mine page. */
class PersonActivityViewModel : MineFragmentViewModel()
