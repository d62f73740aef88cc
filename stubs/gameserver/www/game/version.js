/* Stand-in for the game's version file: the number below is the version of index_v<N>.js. */
window.GAME_VERSION = 3;
