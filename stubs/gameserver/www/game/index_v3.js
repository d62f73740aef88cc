/* Stand-in for the game's versioned entry script: tells the app it has started. */
window.initLaya = true;
document.getElementById('status').textContent = 'game v3';
if (window.towerDefenseApp) {
    towerDefenseApp.hideSplash(true);
}
