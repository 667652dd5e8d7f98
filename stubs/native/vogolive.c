int vogolive_placeholder = 1;
